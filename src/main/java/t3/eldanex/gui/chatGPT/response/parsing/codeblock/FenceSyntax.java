package t3.eldanex.gui.chatGPT.response.parsing.codeblock;

/**
 * Erkennt Fenced Code-Block Syntax (```java, ```) und Strukturzeilen.
 *
 * Wird von {@link CodeBlockReader} genutzt um zu erkennen wann ein
 * Code-Block beginnt und endet.
 */
public final class FenceSyntax {

    private static final String FENCE = "```";
    /**
     * Requires a space after the dot, so "3.14" is not a numbered line.
     */
    private static final String ORDERED_PATTERN = "^\\d+\\.\\s.*";

    /**
     * Expects an already trimmed line; leading spaces would hide the fence.
     */
    public boolean isFence(String trimmed) {
        return trimmed.startsWith(FENCE);
    }

    /**
     * Extrahiert die Sprachkennung aus einer Fence-Zeile.
     * "```java" → "java", "```" → null, "``` " → null
     */
    public String extractFenceLanguage(String fenceLine) {
        if (!isFence(fenceLine)) return null;
        String lang = fenceLine.substring(FENCE.length()).trim();
        return lang.isEmpty() ? null : lang;
    }

    public boolean isStructuralLine(String line) {
        return isHeadingLine(line)
                || isBulletLine(line)
                || isOrderedLine(line)
                || isBoldLine(line);
    }

    public boolean isHeadingLine(String line) {
        // Any leading "#" counts, without a required space, unlike HeadingParser.
        return line.startsWith("#");
    }

    public boolean isBulletLine(String line) {
        return line.startsWith("- ") || line.startsWith("* ");
    }

    public boolean isOrderedLine(String line) {
        return line.matches(ORDERED_PATTERN);
    }

    public boolean isBoldLine(String line) {
        return line.startsWith("**");
    }
}
