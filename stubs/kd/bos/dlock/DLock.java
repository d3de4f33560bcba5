// Stand-in for the host platform's distributed lock: one lock per key within this process.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DLock {
    private static final Map<String, Holder> LOCKS = new ConcurrentHashMap<>();

    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    /** A lock on the key; every DLock of the same key shares one lock. */
    public static DLock create(String key) {
        return new DLock(String.valueOf(key));
    }

    /** Waits until the key is free, then holds it (again, if this thread holds it already). */
    public void lock() {
        Holder holder = LOCKS.computeIfAbsent(key, k -> new Holder());
        holder.lock.lock();
        holder.owner = Thread.currentThread().getName();
    }

    public void unlock() {
        LOCKS.get(key).lock.unlock();
    }

    /** Who holds the key's lock, and how often, or that it is free. */
    public static String getLockInfo(String key) {
        Holder holder = LOCKS.get(String.valueOf(key));
        if (holder == null || !holder.lock.isLocked()) {
            return "lock " + key + " is free";
        }
        return "lock " + key + " is held by " + holder.owner + ", " + holder.lock.getHoldCount()
                + " hold(s) by the asking thread, " + holder.lock.getQueueLength() + " waiting";
    }

    private static final class Holder {
        private final ReentrantLock lock = new ReentrantLock();
        private volatile String owner;
    }
}
