package t3.utils.search;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Finds items by search terms matched against the words each item is indexed under.
 */
public interface SearchIndex<T> {

    /** Indexes each item (the key) under its words (the value). */
    void indexEntries(Collection<? extends Map.Entry<T, String[]>> entries);

    /** The items that match every term. */
    Collection<T> search(List<String> terms);
}
