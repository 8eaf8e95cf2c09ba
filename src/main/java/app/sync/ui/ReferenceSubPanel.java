package app.sync.ui;

/**
 * A panel below the two sides of the compare view.
 */
public interface ReferenceSubPanel extends LeftSubPanel {
}
