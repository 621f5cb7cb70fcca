/*
 * Builds a second thread pool with the same sizes as CustomExecutor's (5 core and 16 maximum
 * threads, a 3-second idle timeout and a 20-task queue) but as a separate instance; getExecutor
 * and getAsyncTaskExecutor both return it.
 */
package com.duowan.supersdk.http;

import com.duowan.supersdk.util.DebugLogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpExecutor {


    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(20);

    /**
     * 线程工厂，用于创建不断递增序号命名的线程分配给异步任务
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // This counter starts at 1 independently of CustomExecutor's, and both factories use the
        // same name prefix, so thread names can repeat across the two pools.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GameCenter AsyncTask #" + mCount.getAndIncrement());
            DebugLogger.debug(HttpExecutor.class, "创建新线程：" + thread.getName());
            return thread;
        }
    };

    private static final ExecutorService THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(5, 16, 3,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    public static final ExecutorService getAsyncTaskExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

    public static final ExecutorService getExecutor() {
        return getAsyncTaskExecutor();
    }
}
