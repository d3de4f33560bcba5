/*
 * Holds shared resume constants and one background thread pool used for saving resumes.
 */
package kd.tsc.tsrbd.common.constants.rsm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 简历常量
 */
public class ResumeConstants {

    /**
     * 人才简历（tstpm_srrsm）的分页子实体：工作经历、项目经历、教育经历、语言能力、亲属关系，
     * 与 ResumeMetadataService 中人才简历的分页一致；页面缓存也以这些实体编码为键。
     */
    public static final String[] SUBPAGES = {"tstpm_srrsmworkexp", "tstpm_srrsmprjexp", "tstpm_srrsmeduexp",
            "tstpm_srrsmlangabl", "tstpm_srrsmworkrela"};

    /**
     * 等待简历保存线程结果的最长时间，毫秒
     */
    public static final long MAX_WAIT_TIME = 60_000L;

    /**
     * 邮箱收取简历的招聘渠道媒介
     */
    public static final Long recruchnlMediaId = 1020L;

    /**
     * 邮箱收取简历的简历获取方式
     */
    public static final Long resacqmthdId = 1020L;

    /**
     * 邮件未映射渠道名称时使用的招聘渠道名称
     */
    public static final Long recruchnlnmId = 1020L;

    /**
     * Core and maximum size are equal and the queue is unbounded, so at most 8 threads run and
     * extra tasks wait instead of being rejected. Because the static block calls
     * allowCoreThreadTimeOut, idle threads end after 60 seconds and the pool can shrink to zero.
     */
    private static final int POOL_SIZE = 8;

    /**
     * 简历保存的后台线程池（守护线程）
     */
    public static final ExecutorService threadPool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), new ThreadFactory() {
                // The counter gives each thread a distinct name suffix, starting at 1.
                private final AtomicInteger index = new AtomicInteger();

                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "tsc-resume-pool-" + index.incrementAndGet());
                    // Daemon threads do not keep the JVM alive, so queued or running saves may not
                    // finish at shutdown.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    static {
        ((ThreadPoolExecutor) threadPool).allowCoreThreadTimeOut(true);
    }

    private ResumeConstants() {
    }
}
