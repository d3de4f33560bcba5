// Stand-in for the host platform's transactions over the in-memory store.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.dataentity.entity.DynamicObject;

public final class TX {
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Deque<TXHandle>> ROOTS = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    /** Joins the open transaction of this thread, or starts one. */
    public static TXHandle required() {
        TXHandle root = ROOTS.get().peek();
        TXHandle handle = new TXHandle(root);
        if (root == null) {
            ROOTS.get().push(handle);
        }
        OPEN.get().push(handle);
        return handle;
    }

    public static TXHandle required(String key) {
        return required();
    }

    /** Starts a transaction of its own, which rolls back apart from the open one. */
    public static TXHandle requiresNew() {
        TXHandle handle = new TXHandle(null);
        ROOTS.get().push(handle);
        OPEN.get().push(handle);
        return handle;
    }

    public static TXHandle requiresNew(String key) {
        return requiresNew();
    }

    /** Called by the store before it changes a row: the open transaction of this thread remembers the row as it was. */
    public static void recordChange(String table, Object key, DynamicObject previous) {
        TXHandle root = ROOTS.get().peek();
        if (root != null) {
            root.remember(table, key, previous);
        }
    }

    static void pop(TXHandle handle) {
        OPEN.get().remove(handle);
        ROOTS.get().remove(handle);
    }
}
