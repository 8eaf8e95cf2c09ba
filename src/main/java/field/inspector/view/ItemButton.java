/*
 * A JavaFX button that only passes its text on to Button.
 */
package field.inspector.view;

import javafx.scene.control.Button;

/**
 * A button of the item list.
 */
class ItemButton extends Button {
    ItemButton(String text) {
        super(text);
    }
}
