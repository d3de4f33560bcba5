// Stand-in for the host platform's transactions over the in-memory store.
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;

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

    static void pop(TXHandle handle) {
        OPEN.get().remove(handle);
        ROOTS.get().remove(handle);
    }
}
