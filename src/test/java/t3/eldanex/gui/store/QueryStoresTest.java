/*
 * Checks two query stores through what they write out: a BookmarkStore over a temporary file and a
 * HistoryStore keyed by a kind string. Each check reads back through a new instance, so only state
 * that reached storage counts, not what the first instance holds in memory.
 */
package t3.eldanex.gui.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.eldanex.gui.queries.HistoryStore;
import t3.utils.query.QueryModel;

/** The rules of the saved-queries file and of the query history. */
class QueryStoresTest {

	@TempDir
	Path dir;

	private static QueryModel query(String name, String filter) {
		QueryModel query = new QueryModel();
		query.setName(name);
		query.setFilter(filter);
		return query;
	}

	@Test
	void savedQueriesAreReplacedByIdRemovedAndReadBackButUnnamedOnesAreRefused() throws Exception {
		Path file = dir.resolve("collection-bookmark.settings");
		BookmarkStore store = new BookmarkStore(file);
		QueryModel a = query("a", "{ x: 1 }");
		assertTrue(store.save(a).isSaved());
		// Changing the same object and saving again must replace the entry with a.getId() rather
		// than add one. The count of 2 below depends on this.
		a.setFilter("{ x: 2 }");
		a.setSkip(3);
		assertTrue(store.save(a).isSaved());
		QueryModel b = query("b", "{}");
		assertTrue(store.save(b).isSaved());
		// A name of only a space is refused, so this save adds nothing.
		assertFalse(store.save(query(" ", "{}")).isSaved());

		List<?> read = new BookmarkStore(file).getItems();
		assertEquals(2, read.size());
		QueryModel first = (QueryModel) read.get(0);
		assertEquals(a.getId(), first.getId());
		// Both the filter and the skip set after the first save show up, so the replacement
		// carried the newer fields.
		assertEquals("find({ x: 2 }).skip(3)", first.toString());

		assertTrue(store.remove(b.getId()));
		// The second removal of the same id finds nothing and returns false.
		assertFalse(store.remove(b.getId()));
		assertEquals(1, new BookmarkStore(file).getItems().size());

		// A file that is not a list of queries is left alone and read as none.
		Files.writeString(file, "{ broken");
		assertTrue(new BookmarkStore(file).getItems().isEmpty());
	}

	@Test
	void historyKeepsEachQueryOnceNewestFirstPerKindAcrossInstances() {
		// A random kind keeps this history apart from any left behind by earlier runs.
		String kind = "test-" + UUID.randomUUID();
		HistoryStore history = new HistoryStore(kind);
		history.add(query("named", "{ a: 1 }"));
		history.add(query(null, "{ b: 1 }"));
		// This has the same filter as the first entry. It moves to the front, and its null name
		// replaces "named", as the getName check below shows.
		history.add(query(null, "{ a: 1 }"));

		List<QueryModel> listed = new HistoryStore(kind).get();
		assertEquals(List.of("find({ a: 1 })", "find({ b: 1 })"), listed.stream().map(QueryModel::toString).toList());
		assertEquals(null, listed.get(0).getName());
		assertTrue(new HistoryStore(kind + "-other").get().isEmpty());
	}
}
