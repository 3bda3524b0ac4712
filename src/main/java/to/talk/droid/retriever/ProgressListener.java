/*
 * Callback that receives a byte count reported while a Uri is fetched.
 */
package to.talk.droid.retriever;

public interface ProgressListener {

    void bytesTransferred(long bytes);
}
