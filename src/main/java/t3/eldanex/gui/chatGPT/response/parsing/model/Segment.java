package t3.eldanex.gui.chatGPT.response.parsing.model;

/**
 * Semantische Einheit der Antwort-Zerlegung. Wird von {@link t3.eldanex.gui.chatGPT.response.parsing.ResponseParser}
 * als Liste zurueckgegeben.
 *
 * Jede Section ist entweder Text (Fliesstext, Ueberschriften, Listen – inline geparst),
 * ein Code-Block (TableViewState) oder ein Diagramm-Block (AppWindow).
 */
public sealed interface Segment
        permits TableViewState, TextBlock, AppWindow {

    String text();

    /**
     * Both checks are exclusive; an AppWindow answers false to each.
     */
    default boolean isCode() {
        return this instanceof TableViewState;
    }

    default boolean isParagraph() {
        return this instanceof TextBlock;
    }
}
