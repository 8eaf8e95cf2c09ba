/*
 * Handle contract: start, release, a settable string key and a numeric id.
 */
package t3.utils.tasks;

public interface Handle {

  void start();
  void release();
  void setKey (String key);
  String getKey ();
  long getId();

}
