package t3.utils.explain.ui;

/**
 * Models a visual section in a query execution summary.
 */
public abstract class Section {
}
