package t3.utils.gui.proxy;

/**
 * Marks a dialog that edits a group of settings: it checks them when the user confirms and saves
 * them only when they are valid, so a cancelled dialog changes nothing.
 */
public interface Configurable {
}
