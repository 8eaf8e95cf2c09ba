/*
 * Builds indented text in a StringBuilder supplied by the caller. ScriptLine objects print
 * themselves through append, newLine, appendBlock and appendAll. A depth counter, raised and
 * lowered only inside appendBlock, sets how many indent units go before the first append after
 * each line break.
 */
package t3.eldanex.gui.aggregation;

import java.util.Iterator;

import t3.utils.ad.store.IndentSettings;

public class IndentedWriter {
    private final String indentUnit;
    private final StringBuilder buf;
    private int depth = 0;
    private boolean atLineStart = true;

    IndentedWriter(StringBuilder buf) {
        IndentSettings settings = IndentSettings.getInstance();
        int indentLevel = settings.getIndentSize();
        // The unit is the configured indent size in spaces, so a size of 4 at depth 2 writes eight
        // spaces.
        this.indentUnit = " ".repeat(indentLevel);
        this.buf = buf;
    }

    public IndentedWriter newLine() {
        atLineStart = true;
        buf.append(System.lineSeparator());
        return this;
    }

    public IndentedWriter append(Object o) {
        writeIndent();
        buf.append(o);
        return this;
    }

    public IndentedWriter appendBlock(String open, ScriptLine body, String close) {
        // Depth is raised before the line break and lowered before close is appended, so the body
        // lines are one level deeper and close returns to the outer level; an empty body leaves a
        // blank line.
        append(open).indent().newLine();
        body.print(this);
        outdent().newLine().append(close);
        return this;
    }

    public IndentedWriter appendAll(Iterable<? extends ScriptLine> items, ScriptLine delimiter) {
        Iterator<? extends ScriptLine> it = items.iterator();
        while (it.hasNext()) {
            it.next().print(this);
            // Delimiters go only between items, so three items get two delimiters and an empty
            // iterable writes nothing.
            if (it.hasNext()) {
                delimiter.print(this);
            }
        }
        return this;
    }

    private IndentedWriter indent() {
        depth++;
        return this;
    }

    private IndentedWriter outdent() {
        depth--;
        return this;
    }

    private IndentedWriter writeIndent() {
        // Indentation is written once per line, on the first append after newLine, and never at
        // depth zero.
        if (atLineStart && depth > 0) {
            buf.append(indentUnit.repeat(depth));
            atLineStart = false;
        }
        return this;
    }
}
