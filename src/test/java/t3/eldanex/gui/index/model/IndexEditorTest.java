/*
 * Checks the index spec model behind the dialog: how IndexEditor reads a server index document,
 * rebuilds the key and text weights from page rows, and compares edits. It also checks how
 * IndexSpecEditor turns an editor into the driver's IndexOptions, how IndexNames builds default
 * names, and how IndexType maps key values depending on the server version.
 */
package t3.eldanex.gui.index.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import com.mongodb.client.model.IndexOptions;

import app.utils.CollationException;
import app.utils.IndexNames;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.FieldType;
import t3.eldanex.gui.index.validation.IndexType;
import t3.utils.connman.version.ServerVersion;

/** The index spec the dialog builds: key, options, text weights and the rules on them. */
class IndexEditorTest {

	@Test
	void aTextIndexFromTheServerShowsItsWeightedFieldsAndKeepsTheirWeights() {
		// A server text index keeps its text fields as _fts/_ftsx in the key and lists them in
		// weights.
		IndexEditor text = IndexEditor.fromDocument(Document.parse("{v: 2, key: {category: 1, _fts: 'text', _ftsx: 1},"
				+ " name: 't', weights: {title: 10, body: 2}, default_language: 'german', textIndexVersion: 3}"));
		// getKeys swaps the _fts pair for one "text" entry per weighted field and keeps the plain
		// category field; Document equality here does not depend on key order.
		assertEquals(Document.parse("{category: 1, title: 'text', body: 'text'}"), text.getKeys());

		// The text page's rows: the body row removed, a new row "tags" with weight 5, title without a number.
		text.setFields(List.of(new DocumentEventListener("title", FieldType.STRING, "text"),
				new DocumentEventListener("tags", FieldType.NUMBER_INT, 5),
				new DocumentEventListener("category", FieldType.NUMBER_INT, 1)));
		assertEquals(Document.parse("{category: 1, title: 'text', tags: 'text'}"), text.getKeys());
		// title keeps its server weight 10 because its row gives no number; tags takes 5 from its
		// row; body, no longer a row, loses its weight.
		assertEquals(Document.parse("{title: 10, tags: 5}"), text.getOptionsDocument().get("weights"));
	}

	@Test
	void optionsBecomeTheDriversIndexOptions() throws Exception {
		IndexEditor ttl = new IndexEditor();
		// A name of only a space ends up as no name in the options.
		ttl.setName(" ");
		ttl.setExpireAfterSeconds(3600L);
		ttl.setUnique(true);
		ttl.setHidden(true);
		ttl.setCollation(Document.parse("{locale: 'fr', strength: 2}"));
		IndexOptions options = new IndexSpecEditor(ttl).getOptions();
		assertEquals(null, options.getName());
		// The TTL of 3600 seconds becomes the driver's expireAfter, read back in seconds.
		assertEquals(3600L, options.getExpireAfter(TimeUnit.SECONDS));
		assertTrue(options.isUnique() && options.isHidden());
		assertEquals("fr", options.getCollation().getLocale());

		ttl.setCollation(Document.parse("{strength: 9}"));
		// A collation of only {strength: 9} is rejected: getOptions throws CollationException.
		assertThrows(CollationException.class, () -> new IndexSpecEditor(ttl).getOptions());
		// The double direction -1.0 is written as -1 in the default name.
		assertEquals("name_1_qty_-1", IndexNames.defaultName(Document.parse("{name: 1, qty: -1.0}")));
	}

	@Test
	void anEditThatOnlyHidesIsTheSameIndexAndTypesDependOnTheServer() {
		IndexEditor a = IndexEditor.fromDocument(Document.parse("{key: {a: 1}, name: 'a_1', unique: true}"));
		IndexEditor b = a.copyEditor();
		b.setHidden(true);
		b.setName("other");
		// isSameAs ignores hidden and name, so b still matches a after both changed, while equals
		// sees the difference.
		assertTrue(b.isSameAs(a));
		assertFalse(b.equals(a));
		b.setSparse(true);
		// sparse counts in isSameAs, so setting it makes b a different index.
		assertFalse(b.isSameAs(a));

		// geoHaystack maps to a type on a 4.4 server but to null on 5.0.
		assertEquals(null, IndexType.fromValue("geoHaystack", ServerVersion.of(5, 0)));
		assertEquals(IndexType.GEO_HAYSTACK, IndexType.fromValue("geoHaystack", ServerVersion.of(4, 4)));
		// The double -1.0 is read as DESCENDING, like -1.
		assertEquals(IndexType.DESCENDING, IndexType.fromValue(-1.0, ServerVersion.of(7, 0)));
	}
}
