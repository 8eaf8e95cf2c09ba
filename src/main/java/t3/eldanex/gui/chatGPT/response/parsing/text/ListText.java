/*
 * Prefixes for showing list items: an indent with a bullet, and an indent alone.
 */
package t3.eldanex.gui.chatGPT.response.parsing.text;

/**
 * Gemeinsame Text-Konstanten fuer Listenformatierung.
 */
final class ListText {

    static final String BULLET_PREFIX = "  \u2022 ";
    static final String INDENT        = "  ";

    private ListText() {}
}
