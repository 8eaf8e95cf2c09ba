/*
 * Keeps indexed items in insertion order and answers a search by scanning all of them, testing
 * each item's words against every term with a case-insensitive substring match. Results come back
 * in the order the items were first indexed.
 */
package t3.utils.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * In-memory search index: an item matches a term when one of its words contains the term,
 * ignoring case; it is found when it matches all terms.
 */
public class SearchIndexImpl<T> implements SearchIndex<T> {

    /**
     * Insertion order decides result order. Indexing an item again replaces its words but keeps
     * its first position.
     */
    private final Map<T, String[]> entries = new LinkedHashMap<>();

    @Override
    public void indexEntries(Collection<? extends Map.Entry<T, String[]>> newEntries) {
        for (Map.Entry<T, String[]> entry : newEntries) {
            entries.put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Collection<T> search(List<String> terms) {
        List<T> result = new ArrayList<>();
        for (Map.Entry<T, String[]> entry : entries.entrySet()) {
            if (matchesAll(entry.getValue(), terms)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }

    private static boolean matchesAll(String[] words, List<String> terms) {
        for (String term : terms) {
            // The root locale keeps lower-casing the same whatever the user's locale, so "TITLE"
            // matches the word "subtitle" on any system.
            String t = term.toLowerCase(Locale.ROOT);
            boolean found = false;
            // An item indexed with null words matches no term, and a null word is skipped.
            if (words != null) {
                for (String word : words) {
                    if (word != null && word.toLowerCase(Locale.ROOT).contains(t)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                return false;
            }
        }
        // Also reached for an empty term list, so a search with no terms returns every indexed
        // item.
        return true;
    }
}
