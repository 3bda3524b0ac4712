package to.talk.droid.retriever;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * A FutureTask that throws what its runnable threw. A plain FutureTask keeps the exception for a
 * get() that nobody calls; this one throws it again when the task is done, on the thread that ran
 * it, so it reaches that thread's uncaught-exception handler (or the caller of a direct executor).
 */
public class ExceptionThrowingFutureTask extends FutureTask<Void> {

    public ExceptionThrowingFutureTask(Runnable runnable) {
        super(runnable, null);
    }

    @Override
    protected void done() {
        if (isCancelled()) {
            return;
        }
        try {
            get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
