/*
 * Runs a batch of Callables in parallel and returns their results in the order they were added.
 * setCallable queues tasks; execute takes the whole queue, empties it, runs the tasks on a new
 * fixed thread pool bounded by count and waits at most hold milliseconds. Any interruption,
 * failure, or timeout turns into a KDException and no partial results are returned.
 */
package kd.tsc.tstpm.business.domain.stdrsm.runnable;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * 多线程执行一组任务并收集结果：setCallable 加入任务，execute 并行执行已加入的任务并按加入顺序返回结果
 *
 * @param <T> 任务结果
 */
public class MultiFutureThread<T> {

    /**
     * 最多的并行线程数
     */
    private final int count;

    /**
     * 一次 execute 等待全部结果的最长时间（毫秒）
     */
    private final int hold;

    /**
     * Only this list is shared between setCallable and execute; neither method synchronizes on it.
     */
    private final List<Callable<T>> callables = Lists.newArrayListWithCapacity(16);

    public MultiFutureThread(int count, int hold) {
        this.count = count;
        this.hold = hold;
    }

    public MultiFutureThread<T> setCallable(Callable<T> callable) {
        callables.add(callable);
        return this;
    }

    /**
     * 执行已加入的任务；执行后任务被清空，同一实例可再加入下一批任务
     */
    public List<T> execute() {
        // Takes a snapshot then clears, so tasks added later go into the next call of execute.
        List<Callable<T>> tasks = Lists.newArrayList(callables);
        callables.clear();
        List<T> results = Lists.newArrayListWithCapacity(tasks.size());
        // An empty batch returns an empty list without creating a thread pool.
        if (tasks.isEmpty()) {
            return results;
        }
        // Threads equal the smaller of count and the task count, at least one; for example count 4
        // with 10 tasks gives 4 threads, and count 0 gives 1.
        ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, Math.min(count, tasks.size())));
        try {
            // Tasks not done after hold milliseconds are cancelled, and their get then throws
            // CancellationException.
            List<Future<T>> futures = executor.invokeAll(tasks, hold, TimeUnit.MILLISECONDS);
            for (Future<T> future : futures) {
                // Futures come back in task order, so results line up with the order of
                // setCallable calls.
                results.add(future.get());
            }
            return results;
        } catch (InterruptedException e) {
            // Restores the interrupt flag before throwing so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new KDException(new ErrorCode("MultiFutureThread.execute", String.valueOf(e.getMessage())));
        } catch (ExecutionException | CancellationException e) {
            throw new KDException(new ErrorCode("MultiFutureThread.execute", String.valueOf(e.getMessage())));
        } finally {
            // Each call makes its own pool, and shutdownNow ends its threads whether the call
            // succeeded or threw.
            executor.shutdownNow();
        }
    }
}
