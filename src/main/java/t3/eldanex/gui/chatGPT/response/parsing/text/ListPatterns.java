package t3.eldanex.gui.chatGPT.response.parsing.text;

import java.util.regex.Pattern;

/**
 * Gemeinsame Muster fuer Listen-Syntax.
 *
 * Wird von {@link ListItemParser} zum Erkennen von Listenzeilen genutzt.
 */
final class ListPatterns {

    static final String BULLET_DASH = "- ";
    static final String BULLET_STAR = "* ";

    private ListPatterns() {}

    /**
     * Allows one or more spaces after the dot, unlike FenceSyntax which needs exactly one
     * whitespace char.
     */
    static final Pattern ORDERED_PATTERN =
            Pattern.compile("^\\d+\\.\\s+.*");
}
