/*
 * Row sink that writes statistics rows into one plain-text buffer, which the clipboard copy reads
 * once all rows are added.
 */
package field.inspector.view;

class ClipboardTextSink extends RowSink {
    public final StringBuilder text = new StringBuilder();
    final InspectorPanel panel;

    ClipboardTextSink(InspectorPanel w) {
        this.panel = w;
    }

    @Override
    protected void addRow(String key, String value, String tooltip) {
        if (key != null) {
            text.append(key);
            text.append(" : ");
        } else {
            // A null key marks a sub-item of the preceding keyed row, so it becomes an indented
            // dash line with no key.
            value = "    - " + value;
        }
        text.append(value + "\n");
    }
}
