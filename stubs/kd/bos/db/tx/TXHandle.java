// Stand-in for the host platform's transaction handle: rollback puts the store back as the outermost handle found it.
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.DataStore;

public class TXHandle implements AutoCloseable {
    private final TXHandle root;
    private final Map<String, Map<Object, DynamicObject>> snapshot;
    private boolean rollback;
    private boolean closed;

    TXHandle(TXHandle root) {
        this.root = root == null ? this : root;
        this.snapshot = root == null ? DataStore.get().snapshot() : null;
    }

    public void markRollback() {
        root.rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.pop(this);
        if (root == this && rollback) {
            DataStore.get().restore(snapshot);
        }
    }
}
