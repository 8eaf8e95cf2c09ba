/*
 * Immutable result of one shell command: its text, how long it took, the shell status afterwards
 * and, when supplied, the query request it came from.
 */
package t3.utils.shell;

import java.time.Duration;

public class ShellOutput {
    private final String text;
    private final Duration duration;
    private final ShellStatus status;
    private final QueryRequest queryInfo;

    /**
     * Outputs built without timing, such as status notes, get a zero duration.
     */
    public ShellOutput(String text, ShellStatus status) {
        this(text, Duration.ZERO, status);
    }

    public ShellOutput(String output, Duration duration, ShellStatus status) {
        // The query request is null when none is given, so getQueryInfo callers must allow for
        // null.
        this(output, duration, status, null);
    }

    public ShellOutput(String output, Duration duration, ShellStatus status, QueryRequest queryInfo) {
        this.text = output;
        this.duration = duration;
        this.status = status;
        this.queryInfo = queryInfo;
    }

    public String getText() {
        return text;
    }

    public Duration getDuration() {
        return duration;
    }

    public ShellStatus getStatus() {
        return status;
    }

    public QueryRequest getQueryInfo() {
        return queryInfo;
    }

    @Override
    public String toString() {
        return "ShellOutput{" +
                "text='" + text + '\'' +
                ", duration=" + duration +
                ", shellStatus=" + status +
                ", shellQueryInfo=" + queryInfo +
                '}';
    }
}
