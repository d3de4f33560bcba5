// Stand-in for the host platform's thread pools: real executors with named daemon threads.
package kd.bos.threads;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {
    private ThreadPools() {
    }

    /**
     * Runs tasks on up to coreSize threads (idle ones end after a minute); further tasks wait in the
     * pool's unbounded queue, so the pool never grows to maxSize.
     */
    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(coreSize, Math.max(coreSize, maxSize), 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), threads(name));
        executor.allowCoreThreadTimeOut(true);
        return new ThreadPool(executor);
    }

    /** Runs the task once on a daemon thread of its own, with the given name. */
    public static void executeOnce(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        thread.start();
    }

    private static ThreadFactory threads(String name) {
        AtomicInteger count = new AtomicInteger();
        return task -> {
            Thread thread = new Thread(task, name + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
