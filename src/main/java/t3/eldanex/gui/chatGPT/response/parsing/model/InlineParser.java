package t3.eldanex.gui.chatGPT.response.parsing.model;

/**
 * Inline-Parser-Vertrag für einen einzelnen Format-Typ (Bold, Italic, InlineCode).
 *
 * Pro Aufruf wird am aktuellen Text-Index geprüft ob ein Match dieses Typs
 * beginnt.
 *
 * Alle Parser bekommen denselben vollständigen Text und damit dieselbe
 * Index-Basis.
 */
@FunctionalInterface
public interface InlineParser {
    /**
     * pos is an index into fullText; visibleOffset is the position in text with markup already
     * removed, used for span offsets.
     */
    InlineMatch tryParse(String fullText, int pos, int visibleOffset);
}
