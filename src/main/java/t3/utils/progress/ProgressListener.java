/*
 * Callback that receives each ProgressEvent passed on by ProgressMarker's mark method.
 */
package t3.utils.progress;

public interface ProgressListener {

    void receive(ProgressEvent event);

}
