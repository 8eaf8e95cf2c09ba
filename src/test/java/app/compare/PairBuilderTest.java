/*
 * Checks the diff kinds PairBuilder gives two documents whose comparison ignores the field note.
 * The record and the nested field a are differing, and equal leaves are identical. A field on only
 * one side is source-only or target-only, and array elements are matched by index.
 */
package app.compare;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.sync.ui.DiffRecord;
import app.sync.ui.DocPair;
import dbdoc.utils.document.DiffKind;
import dbdoc.utils.document.DocumentRoot;

/** The diff kinds a side-by-side record gives its fields under the comparison's rules. */
class PairBuilderTest {

	@Test
	void marksNestedAndOneSidedFieldsUnderTheRules() {
		// IGNORE_FIELDS with a list holding only note, matched by absolute path, leaves note out
		// of the comparison.
		ComparisonConfig config = new ComparisonConfig(new CollectionConfig(null, "d", "a"), new CollectionConfig(null, "d", "b"), true, null,
				FieldSelectionMode.IGNORE_FIELDS, null, fields("note"));
		Document source = Document.parse("{_id: 1, a: {x: 1, y: 2}, n: null, note: 's', only: 1, list: [1, 2]}");
		Document target = Document.parse("{_id: 1, a: {x: 1, y: 3}, note: 't', list: [1, 2, 3], extra: 2}");
		DiffRecord record = new PairBuilder(config).buildRecord(new DocPair(source, target, null, null), null, new FieldList());
		DocumentRoot s = record.getSourceRoot();
		DocumentRoot t = record.getTargetRoot();

		assertEquals(DiffKind.DIFFERING, record.getKind());
		assertEquals(DiffKind.DIFFERING, s.getChild("a").style());
		assertEquals(DiffKind.IDENTICAL, s.getChild("a").getChild("x").style());
		assertEquals(DiffKind.DIFFERING, t.getChild("a").getChild("y").style());
		// Differing leaves are linked across sides, so the source's a.y points at the target's
		// a.y.
		assertSame(t.getChild("a").getChild("y"), s.getChild("a").getChild("y").counterpart());
		// null counts as missing, the ignored field is not compared
		assertEquals(DiffKind.IDENTICAL, s.getChild("n").style());
		assertEquals(DiffKind.IDENTICAL, s.getChild("note").style());
		assertEquals(DiffKind.SOURCE_ONLY, s.getChild("only").style());
		assertEquals(DiffKind.TARGET_ONLY, t.getChild("extra").style());
		// Both lists hold elements 0 and 1, so the target's extra third element, key "2", is
		// target-only.
		assertEquals(DiffKind.TARGET_ONLY, t.getChild("list").getChild("2").style());
		assertEquals(DiffKind.IDENTICAL, s.getChild("list").getChild("1").style());
	}

	/**
	 * Builds a field list that matches each given name as an absolute path.
	 */
	private static FieldList fields(String... names) {
		FieldList ret = new FieldList();
		List.of(names).forEach(n -> ret.addField(new FieldMatch(n, MatchType.ABSOLUTE_PATH)));
		return ret;
	}
}
