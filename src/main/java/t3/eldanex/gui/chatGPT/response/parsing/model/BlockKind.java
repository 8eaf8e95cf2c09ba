/*
 * Kinds of parsed block: plain line, heading or list item.
 */
package t3.eldanex.gui.chatGPT.response.parsing.model;

public enum BlockKind {
    NORMAL,
    HEADING,
    LIST_ITEM
}
