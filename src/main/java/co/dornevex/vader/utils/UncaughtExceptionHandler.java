/*
 * Singleton default handler for uncaught exceptions. init installs it, remembering the previous
 * default handler; on a crash uncaughtException logs, waits DELAY_IN_SECS seconds on the calling
 * thread, then forwards to the remembered handler or, when there is none, clears the default
 * handler and throws the exception wrapped in a RuntimeException. Once init has run, terminateApp
 * enters the same path by letting a new thread die with the given exception.
 */
package co.dornevex.vader.utils;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    public final static int DELAY_IN_SECS = 1;
    private final static Logger _logger = LoggerFactory.getTrimmer(UncaughtExceptionHandler.class, "exception");
    private final static UncaughtExceptionHandler _instance = new UncaughtExceptionHandler();
    private Thread.UncaughtExceptionHandler _defaultUncaughtExceptionHandler;

    private UncaughtExceptionHandler() {
    }

    public static UncaughtExceptionHandler getInstance() {
        return _instance;
    }

    public void init() {
        final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself keeps a repeated init from recording this instance as its own fallback,
        // which would make the forwarding call loop back into uncaughtException.
        if (this != defaultUncaughtExceptionHandler) {
            _defaultUncaughtExceptionHandler = defaultUncaughtExceptionHandler;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    public void terminateApp(final Throwable throwable) {
        _logger.warn("Received exception from thread:{}", Thread.currentThread(), throwable);

        // The exception thrown in the new thread is caught nowhere there, so it reaches the
        // default handler, which after init is this instance.
        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new RuntimeException(throwable);
            }
        });

        workerThread.start();
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        // If logging itself fails, both messages go to standard error and termination still
        // proceeds.
        try {
            _logger.warn("App crashed. currentThread:{}", Thread.currentThread(), throwable);
        } catch (final Throwable ex) {
            System.err.println(throwable.getMessage());
            System.err.println(ex.getMessage());
        }
        _logger.warn("Scheduling exit of app.");
        Runnable runnableForTermination = getRunnableForTermination(thread, throwable);
        scheduleForTermination(runnableForTermination);
    }

    private void scheduleForTermination(Runnable runnableForTermination) {
        try {
            // DELAY_IN_SECS of 1 gives a 1000 ms pause on the thread that called
            // uncaughtException.
            Thread.sleep(DELAY_IN_SECS * 1000);
        } catch (InterruptedException e) {
            // Terminate right away when interrupted
        } finally {
            runnableForTermination.run();
        }
    }

    private Runnable getRunnableForTermination(final Thread thread, final Throwable throwable) {
        return new Runnable() {
            @Override
            public void run() {
                // With no earlier handler recorded, this instance unregisters itself as the
                // default and rethrows the original wrapped in a RuntimeException.
                if (_defaultUncaughtExceptionHandler == null) {
                    _logger.warn("Rethrowing the exception");
                    Thread.setDefaultUncaughtExceptionHandler(null);
                    throw new RuntimeException(throwable);
                }

                _logger.warn("Passing exception to default uncaught exception handler:{}", _defaultUncaughtExceptionHandler);
                _defaultUncaughtExceptionHandler.uncaughtException(thread, throwable);

            }
        };
    }


}
