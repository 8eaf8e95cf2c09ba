/*
 * Classifies a line as a bullet or a numbered item and returns its kind, a display string and the
 * text without the marker. A bullet line must start with "- " or "* " at column zero, and a
 * numbered line needs digits, a dot and whitespace. Bullet text is shown after an indented bullet
 * prefix, while numbered lines keep their number and are only indented. normalizeLine returns the
 * stripped text, or the line unchanged when it is not a list item.
 */
package t3.eldanex.gui.chatGPT.response.parsing.text;

import t3.eldanex.gui.chatGPT.response.parsing.model.ListKind;

/**
 * Parst Zeilen mit Listen-Syntax.
 *
 * Erkennt Bullet-Listen (- oder *) und nummerierte Listen (1. 2. 3.).
 * Gibt ein {@link ListItemMatch} zurueck mit der vollstaendigen
 * Bullet-Darstellung (Einrueckung + Bullet-Zeichen + Text), dem Text
 * ohne Listen-Marker und dem Listen-Typ.
 */
public final class ListItemParser {

    public ListItemMatch parseLine(String line) {
        if (line == null) return ListItemMatch.none();

        // Bullets are tested first, so "- 1. x" is an unordered item whose text is "1. x".
        if (isBulletLine(line))  return parseBullet(line);
        if (isOrderedLine(line)) return parseOrdered(line);

        return ListItemMatch.none();
    }

    public String normalizeLine(String line) {
        ListItemMatch creRes = parseLine(line);
        return creRes.isListItem() ? creRes.text() : line;
    }

    public boolean isBulletLine(String line) {
        return line.startsWith(ListPatterns.BULLET_DASH)
                || line.startsWith(ListPatterns.BULLET_STAR);
    }

    public boolean isOrderedLine(String line) {
        return ListPatterns.ORDERED_PATTERN.matcher(line).matches();
    }

    private ListItemMatch parseBullet(String line) {
        String markdown = line.substring(2);
        String bullet = ListText.BULLET_PREFIX + markdown;
        return ListItemMatch.of(ListKind.UNORDERED, bullet, markdown);
    }

    private ListItemMatch parseOrdered(String line) {
        String bullet = ListText.INDENT + line;
        return ListItemMatch.of(ListKind.ORDERED, bullet, stripOrderNumber(line));
    }

    /**
     * Cuts the line at the first dot plus one character, which assumes a single space. "12. Item"
     * has its dot at 2 and gives "Item", while "1.  x" keeps one leading space.
     */
    private String stripOrderNumber(String line) {
        int dot = line.indexOf('.');
        return (dot >= 0 && dot + 2 <= line.length())
                ? line.substring(dot + 2)
                : line;
    }
}
