package app.eldanex.gui;

import org.eclipse.jface.viewers.StyledString;

/**
 * Helpers that build StyledStrings for tab titles and labels; the null results tell callers to
 * skip that part.
 */
public final class StyledLabels {

    private StyledLabels() {
    }

    /**
     * Returns the text followed by the container in parentheses,
     * or just the container when there is no text.
     */
    public static StyledString styledName(String container, String text) {

        // A null container gives null; a null text gives the plain container.
        if (container == null) {
            return null;
        } else if (text == null) {
            return new StyledString(container);
        }

        StyledString styledString = new StyledString();

        styledString.append(text, new NameStyler());
        styledString.append(" (" + container + ")");

        return styledString;
    }

    /**
     * Returns the styled title followed by the text, or null if either is missing.
     */
    public static StyledString styledPair(String title, String text) {

        // Either part missing yields null rather than a half-built label.
        if (title == null || text == null) {
            return null;
        }

        StyledString styledString = new StyledString();

        styledString.append(title, new TitleStyler());
        styledString.append(" ");
        styledString.append(text);

        return styledString;
    }

    /**
     * Adds the section on a new line; a null or empty section leaves the source unchanged.
     */
    public static void appendSection(StyledString source, 
                                     StyledString section) {

        if (isBlankPart(source, section)) {
            return;
        }

        // No leading newline before the first section.
        if (!source.isEmpty()) {
            source.append("\n");
        }

        source.append(section);
    }

    private static boolean isBlankPart(StyledString source, 
                                       StyledString part) {
        return null == source || null == part || part.isEmpty();
    }
}
