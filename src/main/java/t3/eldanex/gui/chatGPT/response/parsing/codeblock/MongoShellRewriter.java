/*
 * Rewrites shell code so that a call such as db.system.users.find( becomes
 * db.getCollection("system.users").find(. This applies when the language is null, empty or one of
 * the listed names, compared case-insensitively. Any other language gets the code back unchanged.
 */
package t3.eldanex.gui.chatGPT.response.parsing.codeblock;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ersetzt `db.system.xyz.` durch `db.getCollection("system.xyz").` fuer
 * MongoDB-Shell/JavaScript-Sprachen (oder ohne Sprachangabe).
 */
public final class MongoShellRewriter {

    private static final Set<String> shellLanguages = Set.of(
            "javascript", "js", "mongo", "mongodb", "");

    /**
     * Group 1 is reluctant, so it grows only until ".letters(" follows. For
     * "db.system.users.find(", group 1 is "system.users" and group 2 is ".find(".
     */
    private static final Pattern collectionPattern = Pattern.compile(
            "db\\.([a-zA-Z0-9_.-]+?)(\\.[a-zA-Z]+\\s*\\()");

    public String rewrite(String code, String language) {
        if (!isShellLanguage(language)) return code;

        Matcher matcher = collectionPattern.matcher(code);
        StringBuilder result = new StringBuilder();

        while (matcher.find()) {
            // quoteReplacement keeps a $ or \ in the code from being read as a group reference.
            matcher.appendReplacement(result,
                    Matcher.quoteReplacement(replaceMatch(matcher)));
        }

        matcher.appendTail(result);
        return result.toString();
    }

    private boolean isShellLanguage(String language) {
        // An untagged fence gives a null language, which counts as shell code here.
        if (language == null) return true;
        return shellLanguages.contains(language.toLowerCase());
    }

    private String replaceMatch(Matcher matcher) {
        String collection = matcher.group(1);
        String suffix = matcher.group(2);

        if (isSystemCollection(collection)) {
            return "db.getCollection(\"%s\")%s".formatted(collection, suffix);
        }
        // Collections without the "system." prefix come back unchanged, so db.orders.find( stays
        // as written.
        return matcher.group(0);
    }

    private boolean isSystemCollection(String collection) {
        return collection.startsWith("system.");
    }
}
