package t3.eldanex.gui.chatGPT.response.parsing.model;

/**
 * Semantische Einheit der Antwort-Zerlegung. Wird von {@link t3.eldanex.gui.chatGPT.response.parsing.ResponseParser}
 * als Liste zurueckgegeben.
 *
 * Jede Section ist entweder Text (Fliesstext, Ueberschriften, Listen – inline geparst),
 * ein Code-Block (TablePart) oder ein Diagramm-Block (ChartPart).
 */
public sealed interface Segment
        permits TablePart, TextBlock, ChartPart {

    String text();

    /**
     * Both checks are exclusive; an ChartPart answers false to each.
     */
    default boolean isCode() {
        return this instanceof TablePart;
    }

    default boolean isParagraph() {
        return this instanceof TextBlock;
    }
}
