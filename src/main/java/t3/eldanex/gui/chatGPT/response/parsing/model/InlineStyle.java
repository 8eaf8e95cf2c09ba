package t3.eldanex.gui.chatGPT.response.parsing.model;

/**
 * Reine Spezifikation: Welche Inline-Formatierungen kann eine Textbox haben?
 */
public enum InlineStyle {
    /**
     * BOLD_ITALIC is a style of its own, not BOLD and ITALIC combined.
     */
    BOLD,
    ITALIC,
    BOLD_ITALIC,
    INLINE_CODE
}
