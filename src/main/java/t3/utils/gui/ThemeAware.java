package t3.utils.gui;

/**
 * Marks a component that follows the current theme by itself: it styles its own content (for
 * example a page in an embedded browser) instead of taking the colours the theme sets on SWT
 * widgets.
 */
public interface ThemeAware {
}
