/*
 * Holds a styled message text and a severity, stamped with the moment it was created. Equality
 * looks at text content and severity only, not the timestamp. toFormattedText prefixes the
 * creation time to give a log-style line.
 */
package t3.utils.tasks;

import com.google.common.base.Strings;

import java.time.Instant;
import java.util.Date;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.validation.Severity;
import t3.utils.swt.StyledStringUtils;

public class StatusMessage {
  private final Instant createdAt = Instant.now();
  final StyledString text;
  final Severity level;

  private StatusMessage(String text, Severity level) {
    // A null text becomes an empty string.
    this(new StyledString(Strings.nullToEmpty(text)), level);
  }
  private StatusMessage(StyledString text, Severity level) {
    this.text = text;
    this.level = level;
  }

  public Severity getLevel() {
    return level;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final StatusMessage that = (StatusMessage) o;
    if (!StyledStringUtils.contentEquals(text, that.text)) return false;
    return level == that.level;
  }

  @Override
  public int hashCode() {
    // Uses only the plain string and severity, leaving styles and the timestamp out of the hash.
    return 31*text.getString().hashCode() + level.hashCode();
  }

  public boolean isWarning() {
    return level == Severity.WARNING;
  }

  public StyledString toFormattedText() {
    // Date.toString renders the creation instant in the default time zone, giving "<time>: text"
    // followed by a newline.
    return new StyledString(Date.from(createdAt).toString())
      .append(": ")
      .append(text)
      .append("\n");
  }
}
