// Stand-in for the host platform's transaction handle: a rollback of the outermost handle puts back the rows its transaction changed.
package kd.bos.db.tx;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.impl.DataStore;

public class TXHandle implements AutoCloseable {
    private final TXHandle root;
    /** The rows as they were before this transaction first changed them, by table and key (null: not there). */
    private final Map<String, Map<Object, DynamicObject>> before = new LinkedHashMap<>();
    private boolean rollback;
    private boolean closed;

    TXHandle(TXHandle root) {
        this.root = root == null ? this : root;
    }

    void remember(String table, Object key, DynamicObject previous) {
        Map<Object, DynamicObject> rows = before.computeIfAbsent(table, name -> new LinkedHashMap<>());
        if (!rows.containsKey(key)) {
            rows.put(key, previous);
        }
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
            DataStore.get().undo(before);
        }
    }
}
