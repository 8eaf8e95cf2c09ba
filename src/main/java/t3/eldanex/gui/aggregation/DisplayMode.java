/*
 * Three display modes whose toString returns a fixed label, for example EMPTY gives "---".
 */
package t3.eldanex.gui.aggregation;

public enum DisplayMode {
    DEFAULT("Default"),
    CUSTOM("Custom"),
    EMPTY("---");

    private String name;
    DisplayMode(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
