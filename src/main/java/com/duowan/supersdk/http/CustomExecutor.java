/*
 * Supplies one shared thread pool for asynchronous work; the pool and its thread factory are built
 * once when the class loads, and each call to getAsyncTaskExecutor returns that same instance.
 */
package com.duowan.supersdk.http;

import com.duowan.supersdk.util.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomExecutor {
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 16;
    /**
     * Seconds an idle thread above the five core threads waits before it ends.
     */
    private static final int KEEP_ALIVE = 3;

    /**
     * Holds at most 20 waiting tasks: once the 5 core threads are busy, work queues here, extra
     * threads up to 16 start only when the queue is full, and a task is rejected once 16 run and
     * 20 wait.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(20);

    /**
     * 线程工厂，用于创建不断递增序号命名的线程分配给异步任务
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GameCenter AsyncTask #" + mCount.getAndIncrement());
            LogUtil.debug(CustomExecutor.class, "创建新线程：" + thread.getName());
            return thread;
        }
    };

    private static final ExecutorService THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    public static final ExecutorService getAsyncTaskExecutor() {
        return THREAD_POOL_EXECUTOR;
    }
}
