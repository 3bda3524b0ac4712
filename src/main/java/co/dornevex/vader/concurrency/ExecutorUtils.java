/*
 * Holds the app's shared executors and routes work to them by purpose: a one-thread app queue, a
 * one-thread database queue, a three-thread background pool, and a separate single-thread
 * listening executor for callables. The first three are CrashOnExceptionThreadPoolExecutor
 * instances, so a failing task there ends in a rethrown exception. Failures in scheduleTask stay
 * inside the returned ListenableFuture. Each posting method except scheduleTask first logs the
 * target pool's queue statistics at verbose level, then submits or schedules. All executors are
 * static and created when the class loads.
 */
package co.dornevex.vader.concurrency;

import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorUtils {
    private static final ScheduledThreadPoolExecutor _appThread =
            new CrashOnExceptionThreadPoolExecutor(1, ThreadFactoryMaker.get("appThread"));

    private static final ScheduledThreadPoolExecutor _dbThread =
            new CrashOnExceptionThreadPoolExecutor(1, ThreadFactoryMaker.get("dBThread"));

    /**
     * ScheduledThreadPoolExecutor keeps its pool at the core size, so at most three background
     * tasks run at once.
     */
    private static final ScheduledThreadPoolExecutor _backgroundPool =
            new CrashOnExceptionThreadPoolExecutor(3, ThreadFactoryMaker.get("bgThreadPool"));

    /**
     * Unlike the other three, this executor does not rethrow task failures. Callers see them only
     * through the future that scheduleTask returns.
     */
    private static final ListeningExecutorService _executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder()
            .setNameFormat("background-%d").build()));

    /**
     * Run all application relevant task in app thread
     * This threadpool runs with only 1 thread.
     */
    public static Future<?> onAppThread(Runnable runnable) {
        logQSize(_appThread, "appThread");
        return _appThread.submit(runnable);
    }

    public static ScheduledFuture<?> onAppThreadAt(Runnable runnable, long time, TimeUnit timeUnit) {
        logQSize(_appThread, "appThread");
        return _appThread.schedule(runnable, time, timeUnit);
    }

    public static ScheduledFuture<?> onBackgroundPool(Runnable runnable) {
        logQSize(_backgroundPool, "bgThreadPool");
        // The queue is logged once here and again in onBackgroundPoolAt. A zero delay runs the
        // task as soon as a pool thread is free.
        return onBackgroundPoolAt(runnable, 0, TimeUnit.SECONDS);
    }

    public static ScheduledFuture<?> onBackgroundPoolAt(Runnable runnable, long time, TimeUnit timeUnit) {
        logQSize(_backgroundPool, "bgThreadPool");
        return _backgroundPool.schedule(runnable, time, timeUnit);
    }

    /**
     * Each tick of the fixed-rate schedule only enqueues runnable as a new one-off task. A slow or
     * failing run therefore neither delays later ticks nor cancels the periodic schedule, and runs
     * can overlap across the three threads. Cancelling the returned future stops new ticks but not
     * copies already queued.
     */
    public static ScheduledFuture<?> onBackgroundPoolPeriodically(final Runnable runnable, int initialDelay, int period, final TimeUnit timeUnit) {
        Runnable wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                //runnable will be executed as a separate task on background thread pool
                _backgroundPool.schedule(runnable, 0, timeUnit);
            }
        };

        logQSize(_backgroundPool, "bgThreadPool");
        return _backgroundPool.scheduleAtFixedRate(wrapperRunnable, initialDelay, period, timeUnit);
    }

    public static ScheduledFuture<?> onDBThread(Runnable runnable) {
        logQSize(_dbThread, "dbThread");
        // As with the background pool, the queue is logged twice: here and in onDBThreadAt.
        return onDBThreadAt(runnable, 0, TimeUnit.SECONDS);
    }

    public static ScheduledFuture<?> onDBThreadAt(Runnable runnable, long time, TimeUnit timeUnit) {
        logQSize(_dbThread, "dbThread");
        return _dbThread.schedule(runnable, time, timeUnit);
    }

    /**
     * Returns the same single app thread. Tasks scheduled on it directly skip the queue logging
     * but keep their one-at-a-time order with onAppThread tasks.
     */
    public static ScheduledExecutorService getSingleThreadedAppExecutor() {
        return _appThread;
    }

    public static ScheduledExecutorService getBackgroundPoolExecutor() {
        return _backgroundPool;
    }

    private static void logQSize(ScheduledThreadPoolExecutor e, String name) {
        // The value shown as maxthreads is getLargestPoolSize, the peak thread count ever reached.
        // Task and completed counts are snapshots that may already be stale on a busy pool.
        String msg = String.format("(size, active, total, completed, maxthreads) - %s, %s, %s, %s, %s",
                e.getQueue().size(),
                e.getActiveCount(),
                e.getTaskCount(),
                e.getCompletedTaskCount(),
                e.getLargestPoolSize());
        Log.v("ExecutorQStats", name + ": " + msg);
    }

    public static <T> ListenableFuture<T> scheduleTask(Callable<T> task){
        return _executor.submit(task);
    }
}
