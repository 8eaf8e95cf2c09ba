/*
 * Enumerates tab kinds, each carrying a fixed display label returned by getTabName.
 */
package t3.utils.explain.ui;

/**
 * Represents a tab type.
 */
public enum TabType {
    
    COLLECTION_TAB_BASE("Collection tab base"),
    RESULT_VIEW("Result view"),
    SQL_TAB("SQL tab"),
    AGGREGATION_TAB("Aggregate tab"),
    QUERY_PROFILER("Query profiler tab");
    
    /**
     * Set once by the constructor and never changed.
     */
    private final String tabName;
    
    TabType(String tabName) {
        this.tabName = tabName;
    }
    
    public String getTabName() {
        return this.tabName;
    }
}
