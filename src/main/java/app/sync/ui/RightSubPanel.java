package app.sync.ui;

/**
 * The target-side panel of the compare view.
 */
public interface RightSubPanel extends LeftSubPanel {
}
