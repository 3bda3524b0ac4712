package to.talk.droid.retriever.exception;

/**
 * The retriever's converter returned null for the content it was given.
 */
public class ConversionFailureException extends Exception {
    public ConversionFailureException() {
        super("The converter returned null");
    }
}
