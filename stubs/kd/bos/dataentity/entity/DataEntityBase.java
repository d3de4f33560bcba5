// Stand-in for the host platform's base of data entities: a primary key and a state.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();

    public abstract DataEntityState getDataEntityState();
}
