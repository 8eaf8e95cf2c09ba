/*
 * Joins trimmed text from several outputs into one, keeping only the most recent status;
 * toShellOutput wraps the result with zero duration.
 */
package t3.utils.shell;

/**
 * Intermediate ShellOutput builder implementation
 */
public final class ShellOutputBuffer {
    private final StringBuilder buffer;
    ShellStatus status;

    ShellOutputBuffer() {
        this.buffer = new StringBuilder();
        this.status = null;
    }

    void appendOutput(ShellOutput newOutput) {
        appendText(newOutput.getText(), newOutput.getStatus());
    }

    /**
     * Blank text adds nothing but still replaces the status. For example, appending "  \n" with
     * status S leaves the text unchanged and sets the status to S.
     */
    void appendText(String newText, ShellStatus newStatus) {
        String trimmed = newText.trim();
        if (!trimmed.isEmpty()) {
            buffer.append(trimmed).append('\n');
        }
        status = newStatus;
    }

    public ShellOutput toShellOutput() {
        return new ShellOutput(buffer.toString(), status);
    }
}
