/*
 * Finds a one-, two- or three-hash heading marker at column zero and returns its level with the
 * text after the marker. Each marker must be followed by a space, so "#x" and "#### x" both match
 * nothing.
 */
package t3.eldanex.gui.chatGPT.response.parsing.text;

import t3.eldanex.gui.chatGPT.response.parsing.model.HeadingLevel;

/**
 * Parst Heading-Zeilen
 *
 * Erkennt # , ## und ### am Zeilenanfang.
 */
public final class HeadingParser {

    public HeadingMatch parseHeading(String line) {
        if (line == null) return HeadingMatch.none();

        if (line.startsWith("### ")) {
            return HeadingMatch.of(HeadingLevel.H3, line.substring(4));
        }
        if (line.startsWith("## ")) {
            return HeadingMatch.of(HeadingLevel.H2, line.substring(3));
        }
        if (line.startsWith("# ")) {
            return HeadingMatch.of(HeadingLevel.H1, line.substring(2));
        }

        return HeadingMatch.none();
    }
}
