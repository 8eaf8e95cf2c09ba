/*
 * Checked connection error whose message falls back to a description of its cause, and then to
 * "Unknown error", when the given message is null or empty.
 */
package app.utils.connman;

import com.google.common.base.Strings;
import app.utils.ExceptionMapper;

public class ConnectionException extends Exception {
  public ConnectionException(String message) {
    super(message);
  }

  public ConnectionException(String message, Throwable cause) {
    super(message, cause);
  }

  @Override
  public String getMessage() {
    var message = super.getMessage();

    if (Strings.isNullOrEmpty(message)) {
      message = ExceptionMapper.describe(getCause());
    }

    return Strings.isNullOrEmpty(message) ? "Unknown error" : message;
  }
}
