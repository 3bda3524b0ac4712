/*
 * Builds thread factories whose threads are named after their pool and numbered.
 */
package co.dornevex.vader.concurrency;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadFactoryMaker {

    /**
     * Threads are named after the pool and numbered from 0, e.g. "appThread-0".
     */
    public static ThreadFactory get(final String name) {
        return new ThreadFactory() {
            // Each factory has its own counter; because it is atomic, concurrent newThread calls
            // still get distinct numbers.
            private final AtomicInteger _count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, name + "-" + _count.getAndIncrement());
            }
        };
    }
}
