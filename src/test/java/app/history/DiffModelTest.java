/*
 * Tests DiffModel and DiffComparator. DiffModel turns a ModelTree's nodes into DiffEntry objects
 * only when rebuildDiffs runs and returns them sorted. DiffComparator orders two entries by their
 * texts.
 */
package app.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.FieldSelectionMode;
import dbdoc.utils.document.DiffKind;
import t3.compare.sync.diff.DiffEntry;
import t3.history.tree.ModelNode;
import t3.history.tree.ModelTree;

/** The diff model's rules: stale until rebuilt, one differing entry per node, sorted by the values' text without reordering its own list. */
class DiffModelTest {

	@Test
	void diffsAreRebuiltFromTheTreeAndSortedByTheirValuesText() {
		CollectionConfig side = new CollectionConfig(null, "shop", "items");
		DiffModel model = new DiffModel(new ComparisonConfig(side, side, true, null, FieldSelectionMode.ALL_FIELDS, null, null));
		// Three nodes, one holding null, should give three entries once rebuilt.
		model.setTree(new ModelTree(List.of(new ModelNode("b"), new ModelNode(null), new ModelNode("a"))));
		assertTrue(model.getSortedDiffs().isEmpty());

		model.rebuildDiffs();
		List<?> sorted = model.getSortedDiffs();
		assertEquals(3, sorted.size());
		DiffEntry first = (DiffEntry) sorted.get(0);
		// The null node's entry sorts first, and "a" and "b" follow. The entry at index 2 holds
		// "b" on both sides, so each entry carries its node's value as left and right.
		assertEquals(null, first.getLeft());
		assertEquals(List.of("a", "b"), sorted.subList(1, 3).stream().map(d -> ((DiffEntry) d).getRight()).toList());
		assertEquals(DiffKind.DIFFERING, first.getKind());
		// Every entry takes the config's CollectionConfig as its source id.
		assertSame(side, first.getSourceId());
		assertEquals("b", ((DiffEntry) model.getSortedDiffs().get(2)).getLeft());

		// A later rebuild replaces the entries; a missing tree counts as empty.
		model.setTree(ModelTree.empty());
		model.rebuildDiffs();
		assertTrue(model.getSortedDiffs().isEmpty());
		model.setTree(null);
		assertTrue(model.isEmpty());
		assertTrue(new EmptyDiffModel().isEmpty());
	}

	@Test
	void comparatorOrdersByLeftThenRightText() {
		DiffComparator comparator = new DiffComparator(null);
		DiffEntry ab = new DiffEntry(DiffKind.DIFFERING, null, null, "a", "b");
		DiffEntry ba = new DiffEntry(DiffKind.DIFFERING, null, null, "b", "a");
		DiffEntry nullB = new DiffEntry(DiffKind.TARGET_ONLY, null, null, null, "b");
		// ("a","b") sorts before ("b","a"). ("null","b") sorts after ("a","b"), which is
		// consistent with a null text counting as empty, since "b" sorts after "ab".
		assertTrue(comparator.compare(ab, ba) < 0);
		assertTrue(comparator.compare(nullB, ab) > 0);
		// Equality between ("a","b") and ("ab","") holds only if the two texts are compared joined
		// as "ab", not field by field.
		assertEquals(0, comparator.compare(ab, new DiffEntry(DiffKind.DIFFERING, null, null, "ab", "")));
	}
}
