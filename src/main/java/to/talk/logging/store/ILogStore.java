package to.talk.logging.store;

import java.util.List;

/**
 * A first-in first-out store of logs: appended at the tail, read and removed from the head.
 */
public interface ILogStore<Log> {
    void append(Log log);

    /**
     * @return the logs at the head of the store, oldest first.
     */
    List<Log> readLogs();

    /**
     * Removes up to maxNumber logs from the head of the store.
     */
    void removeLogs(int maxNumber);

    /**
     * @return the size of the store in bytes.
     */
    long getStoreSize();
}
