package t3.eldanex.gui.views;

/**
 * The view the window returns when it opens a folder of the connection tree in a tab.
 */
public interface ItemView extends ViewPanel {
}
