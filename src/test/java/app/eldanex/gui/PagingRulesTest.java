/*
 * Checks QueryTask.window, which turns a query's skip and limit plus a page's offset and size into
 * the first document to fetch and how many to fetch. For example, skip 2, limit 4, offset 3 and
 * page size 3 gives {5, 1}, and a limit of 0 leaves the page size whole.
 */
package app.eldanex.gui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

/** Which documents a page of the collection tab asks for, within the query's skip and limit. */
class PagingRulesTest {

	@Test
	void pagesStartAfterTheSkipAndStopAtTheLimit() {
		assertArrayEquals(new int[] { 2, 3 }, app.utils.docsview.QueryTask.window(2, 4, 0, 3));
		assertArrayEquals(new int[] { 5, 1 }, app.utils.docsview.QueryTask.window(2, 4, 3, 3));
		assertArrayEquals(new int[] { 8, 0 }, app.utils.docsview.QueryTask.window(2, 4, 6, 3));
		assertArrayEquals(new int[] { 150, 50 }, app.utils.docsview.QueryTask.window(0, 0, 150, 50));
	}
}
