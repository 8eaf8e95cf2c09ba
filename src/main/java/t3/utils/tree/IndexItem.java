/*
 * Holds an index's name together with hidden and read-only flags; the hidden flag can change after
 * construction, while the name cannot.
 */
package t3.utils.tree;

public class IndexItem {
    private final String name;
    private boolean hidden;
    private boolean readOnly;

    public String getName() {
        return name;
    }

    public boolean isVisibleFlag() {
        return readOnly;
    }

    public IndexItem(String name, boolean hidden, boolean readOnly) {
        this.name = name;
        this.hidden = hidden;
        this.readOnly = readOnly;
    }

    public IndexItem(String name, boolean hidden) {
        this(name, hidden, false);
    }

    /**
     * readOnly keeps its default of false here, matching the value the two-argument constructor
     * passes.
     */
    public IndexItem(String name) {
        this.name = name;
        this.hidden = false;
    }

    public void setHidden(boolean showHidden) {
        this.hidden = showHidden;
    }

    public boolean isHidden() {
        return this.hidden;
    }
}
