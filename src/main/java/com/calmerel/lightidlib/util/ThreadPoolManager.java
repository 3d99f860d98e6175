/*
 * Lazily creates one process-wide fixed-size thread pool and runs submitted tasks on it.
 * getInstance builds the manager with double-checked locking on the volatile instance, and the
 * constructor sizes the pool from the processor count. Threads come from NamedThreadFactory as
 * non-daemon, normal-priority threads, and execute hands non-null tasks to the executor.
 */
package com.calmerel.lightidlib.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理
 */
public class ThreadPoolManager
{
    //线程池
    private ThreadPoolExecutor executor;

    //线程池的基本大小
    private int corePoolSize;

    //线程池最大数量
    private int maxPoolSize;

    //线程活动保持时间
    private long keepAliveTime = 1;

    //线程时间单位
    private TimeUnit timeUnit = TimeUnit.HOURS;

    private static volatile ThreadPoolManager instance = null;

    /**
     * 单例
     *
     * @return
     */
    public static ThreadPoolManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ThreadPoolManager.class)
            {
                // Checked again under the lock so two racing threads create only one manager;
                // volatile makes the finished object visible to readers that skip the lock.
                if (instance == null)
                {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    private ThreadPoolManager()
    {
        int cpuNums = Runtime.getRuntime().availableProcessors();

        // E.g. 4 processors give 9 core threads.
        this.corePoolSize = cpuNums * 2 + 1;
        // Core equals max and the queue below is unbounded, so the pool never grows past the core
        // size and extra tasks wait in the queue; the keep-alive time only governs threads above
        // core, so none time out.
        this.maxPoolSize = corePoolSize;

        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,  // 线程池的基本大小,线程池最大数量
            keepAliveTime,                                            // 线程活动保持时间
            timeUnit,                                                 // 线程活动保持时间的单位
            new LinkedBlockingQueue<Runnable>(),                      // 任务队列
            new NamedThreadFactory(Thread.NORM_PRIORITY, "tiaoba-pool-"),  // 线程工厂
            new ThreadPoolExecutor.AbortPolicy()                      // 队列已满,并且活动线程数大于maximumPoolSize
        );
    }

    private static class NamedThreadFactory implements ThreadFactory
    {
        /**
         * Static, so each factory created gets the next pool number, giving names like
         * tiaoba-pool-1-thread-1.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);

        private final ThreadGroup group;

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final String namePrefix;

        private final int priority;

        NamedThreadFactory(int priority, String threadNamePrefix)
        {
            this.priority = priority;

            // New threads join the group of the thread that builds the factory.
            this.group = Thread.currentThread().getThreadGroup();

            this.namePrefix = threadNamePrefix + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(group,
                                       runnable,
                                       namePrefix + threadNumber.getAndIncrement(),
                                       0L); // default JVM stackSize

            // A thread inherits daemon status from the thread creating it, so this forces
            // non-daemon threads.
            if (thread.isDaemon())
            {
                thread.setDaemon(false);
            }

            thread.setPriority(priority);

            return thread;
        }
    }

    /**
     * 利用线程池执行任务
     *
     * @param runnable
     */
    public void execute(Runnable runnable)
    {
        if (executor == null)
        {
            this.executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize,  // 线程池的基本大小,线程池最大数量
                keepAliveTime,                                                 // 线程活动保持时间
                TimeUnit.SECONDS,                                              // 线程活动保持时间的单位
                new LinkedBlockingQueue<Runnable>(),                           // 任务队列
                new NamedThreadFactory(Thread.NORM_PRIORITY, "tiaoba-pool-"),  // 线程工厂
                new ThreadPoolExecutor.AbortPolicy()                           // 队列已满,并且活动线程数大于maximumPoolSize
            );
        }
        // A null task is ignored instead of being passed on.
        if (runnable != null)
        {
            this.executor.execute(runnable);
        }
    }
}
