// Stand-in for the host platform's description of a list column: the field key and the property it shows.
package kd.bos.entity.list.column;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class ColumnDesc {
    private final String fieldKey;
    private final IDataEntityProperty srcFieldProp;

    public ColumnDesc(String fieldKey, IDataEntityProperty srcFieldProp) {
        this.fieldKey = fieldKey;
        this.srcFieldProp = srcFieldProp;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public IDataEntityProperty getSrcFieldProp() {
        return srcFieldProp;
    }
}
