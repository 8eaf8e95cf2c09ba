package t3.eldanex.gui.chatGPT.response.parsing.model;

/**
 * Reine Spezifikation: Welche Heading-Level gibt es?
 */
public enum HeadingLevel {
    /**
     * The number is the marker length including the space, not the heading depth.
     */
    H1(2),
    H2(3),
    H3(4);

    private final int markerLength;

    HeadingLevel(int markerLength) {
        this.markerLength = markerLength;
    }

    /** Länge des Markdown-Markers inklusive Leerzeichen: "# " → 2, "## " → 3, "### " → 4. */
    public int markerLength() {
        return markerLength;
    }
}
