package t3.utils.export.tables;

/**
 * Filter modes for displaying SQL table types in tree
 *
 */
public enum TableTypeFilter {
    ALL("All", null),
    TABLE("Tables", "TABLE"),
    VIEW("Views", "VIEW"),
    SYSTEM("System Tables", "SYSTEM");
    
    private final String displayString;
    private final String filterKeyword;
    
    TableTypeFilter(String displayString, String filterKeyword) {
        this.displayString = displayString;
        this.filterKeyword = filterKeyword;
    }
    
    public boolean matchesFilter(String typeName) {
        if (this == SYSTEM) {
            // SYSTEM matches any type containing "SYSTEM", e.g. "SYSTEM TABLE" or "SYSTEM VIEW".
            // TABLE and VIEW need an exact match; ALL's null keyword matches every name.
            return typeName.contains(SYSTEM.filterKeyword);
        }
        return filterKeyword == null || typeName.equals(filterKeyword);
    }
    
    public String getDisplayString() {
        return displayString;
    }
    
    public String getFilterKeyword() {
        return filterKeyword;
    }
    
    public static TableTypeFilter fromDisplayString(String displayString) {
        // Only the three display strings map back. "All" and any unknown text fall back to ALL.
        switch (displayString) {
            case "Tables":
                return TABLE;
            case "Views":
                return VIEW;
            case "System Tables":
                return SYSTEM;
            default:
                return ALL;
        }
    }
}
