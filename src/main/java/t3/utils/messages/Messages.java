/*
 * Looks up localized widget texts by key in a resource bundle and sets them on labels and links
 * only when the bundle has an entry, so the text set in code is the fallback. The bundle is
 * fetched on every lookup, and a missing bundle and a missing key both come back as null.
 */
package t3.utils.messages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

/**
 * Localized texts for widgets, looked up by key in the bundle t3/utils/messages/messages. A widget
 * whose key has no entry keeps the text it was given in code.
 */
public final class Messages {

    private static final String BUNDLE = "t3.utils.messages.messages";

    private Messages() {
    }

    /** The localized text for the key, or null when there is none. */
    public static String get(String key) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);
            return bundle.containsKey(key) ? bundle.getString(key) : null;
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /** Gives the label the localized text of the key, if there is one. */
    public static void bindText(Label label, String key) {
        String text = get(key);
        if (text != null) {
            label.setText(text);
        }
    }

    /** Gives the link the localized text of the key, if there is one; it may hold &lt;a&gt; tags. */
    public static void bindLink(Link link, String key) {
        String text = get(key);
        if (text != null) {
            link.setText(text);
        }
    }
}
