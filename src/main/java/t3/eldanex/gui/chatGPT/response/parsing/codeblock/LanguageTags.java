package t3.eldanex.gui.chatGPT.response.parsing.codeblock;

import java.util.Set;

/**
 * Validiert Sprach-Tags fuer Language-Only Code-Bloecke.
 *
 * Language-Only Bloecke haben keine ``` Fences sondern nur eine
 * Sprach-Zeile gefolgt von Code-Zeilen (z.B. rohes JSON).
 */
public final class LanguageTags {

    /**
     * Only lowercase entries; lookups lower-case the input first.
     */
    private static final Set<String> knownLanguages = Set.of(
            "javascript", "typescript", "html", "css", "jsx", "tsx",
            "vue", "svelte", "c", "cpp", "rust", "go", "java",
            "kotlin", "scala", "groovy", "clojure", "python",
            "ruby", "perl", "php", "lua", "r", "bash", "shell",
            "powershell", "json", "xml", "yaml", "markdown",
            "sql", "swift", "dart", "elixir", "haskell", "csharp");

    /**
     * Both checks are applied by CodeBlockReader; a tag must look like a tag and be in this set.
     */
    public boolean isKnownLanguage(String trimmed) {
        if (trimmed == null || trimmed.isEmpty()) return false;
        return knownLanguages.contains(trimmed.toLowerCase());
    }

    /**
     * Prueft ob der Text wie ein Sprach-Tag aussieht (nur Buchstaben,
     * Ziffern, Bindestrich, Unterstrich, Plus).
     */
    public boolean isLanguageTag(String trimmed) {
        if (trimmed == null || trimmed.isEmpty()) return false;
        // Must start with a letter, so "c++" passes but "1c" and ".net" fail; spaces are rejected.
        return trimmed.matches("^[a-zA-Z][a-zA-Z0-9_+-]*$");
    }
}
