// Stand-in for the host platform's thread pools: real executors with named daemon threads.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadPools {
    private static final ExecutorService ONCE = Executors.newCachedThreadPool(threads("executeOnce"));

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

    /** Runs the task once on a thread of its own. */
    public static void executeOnce(String name, Runnable task) {
        ONCE.execute(() -> {
            Thread current = Thread.currentThread();
            String old = current.getName();
            current.setName(name);
            try {
                task.run();
            } finally {
                current.setName(old);
            }
        });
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
