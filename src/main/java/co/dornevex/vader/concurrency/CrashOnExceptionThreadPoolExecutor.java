/*
 * Turns any failure of a task run on this scheduled pool into an uncaught exception on a new
 * thread, so that an error does not stay hidden inside the task's future.
 * ScheduledThreadPoolExecutor wraps tasks in futures that capture their exceptions, so
 * afterExecute usually sees a null throwable. In that case it reads the finished future to recover
 * the task's own exception. When one is found, it starts a thread that rethrows it wrapped in a
 * RuntimeException.
 */
package co.dornevex.vader.concurrency;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

/**
 * Crashes app if any runnable throws exception.
 */
public class CrashOnExceptionThreadPoolExecutor extends ScheduledThreadPoolExecutor {
    private static final Logger _logger = LoggerFactory.getTrimmer(CrashOnExceptionThreadPoolExecutor.class, "crashThreadPoolExecutor");

    public CrashOnExceptionThreadPoolExecutor(int corePoolSize) {
        super(corePoolSize);
    }

    public CrashOnExceptionThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory) {
        super(corePoolSize, threadFactory);
    }

    public CrashOnExceptionThreadPoolExecutor(int corePoolSize, RejectedExecutionHandler handler) {
        super(corePoolSize, handler);
    }

    public CrashOnExceptionThreadPoolExecutor(int corePoolSize, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, threadFactory, handler);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // The isDone check keeps get from blocking. A periodic task that will run again is not
        // done, so only a finished or failed run reaches get.
        if (t == null && r instanceof Future && ((Future<?>) r).isDone()) {
            try {
                Future<?> future = (Future<?>) r;
                future.get();
            } catch (CancellationException | InterruptedException e) {
                // ignore
                _logger.warn("Exception : {}", e);
            } catch (ExecutionException ee) {
                // The cause is the task's own exception. The ExecutionException wrapper is used
                // only when no cause was recorded.
                if (ee.getCause() != null) {
                    t = ee.getCause();
                } else {
                    t = ee;
                }
            } catch (Exception e) {
                t = e;
            } catch (Error er) {
                t = er;
            } catch (Throwable th) {
                t = th;
            }
        }

        // The throw happens on a new thread outside the pool. The exception then goes to that
        // thread's uncaught-exception handling instead of only ending a pool worker.
        if (t != null) {
            // well, crash now
            final Throwable finalT = t;
            Thread newThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new RuntimeException(finalT);
                }
            });
            newThread.start();
        }
    }
}
