package to.talk.logging.store;

/**
 * A failure to add, read or remove an entry of a file backed queue.
 */
public class FifoException extends Exception {
    public FifoException(String message, Throwable cause) {
        super(message, cause);
    }
}
