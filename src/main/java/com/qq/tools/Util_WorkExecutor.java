package com.qq.tools;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared background scheduler for retries and delayed loads. Tasks run on worker threads, never on
 * the main thread, so UI work inside a task must be posted to the main looper by the caller.
 */
public class Util_WorkExecutor {
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    /**
     * Daemon threads, so a pending delayed task never keeps the process alive.
     */
    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "qq-work-" + THREAD_COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable task) {
        EXECUTOR.execute(guard(task));
    }

    public static ScheduledFuture<?> execute(Runnable task, long delay, TimeUnit unit) {
        return EXECUTOR.schedule(guard(task), delay, unit);
    }

    /**
     * Runs until the returned future is cancelled. A throwing run is logged and does not stop the
     * later runs.
     */
    public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable task, long initialDelay, long delay, TimeUnit unit) {
        return EXECUTOR.scheduleWithFixedDelay(guard(task), initialDelay, delay, unit);
    }

    /**
     * A task that throws would otherwise be swallowed by its future, and for a repeating task
     * would cancel every later run.
     */
    private static Runnable guard(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable t) {
                Util_Loggers.LogE("Util_WorkExecutor task failed: " + t);
            }
        };
    }
}
