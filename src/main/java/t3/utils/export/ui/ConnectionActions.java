/*
 * Callbacks for switching to another connection and choosing one.
 */
package t3.utils.export.ui;

public interface ConnectionActions {
    void onSwitch();

    void onChoose();
}
