/*
 * Whether a list item is bulleted or numbered.
 */
package t3.eldanex.gui.chatGPT.response.parsing.model;

public enum ListKind {
    UNORDERED,
    ORDERED
}
