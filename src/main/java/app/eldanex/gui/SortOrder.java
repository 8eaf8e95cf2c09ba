/*
 * Two sort orders whose display text is their toString. fromString reverses that by exact,
 * case-sensitive match and returns null for any other text, including null.
 */
package app.eldanex.gui;

enum SortOrder {
    NATURAL("Natural order"),
    REVERSE("Reverse order");

    private final String displayValue;

    SortOrder(String displayValue) {
        this.displayValue = displayValue;
    }

    @Override
    public String toString() {
        return displayValue;
    }

    public static SortOrder fromString(String text) {
        if (NATURAL.toString().equals(text)) {
            return NATURAL;
        } else if (REVERSE.toString().equals(text)) {
            return REVERSE;
        }
        return null;
    }

}
