/*
 * Checks SchemaReport's analysis of added documents: how a field's types share its values, where
 * nested and array fields are placed and how they are weighted, and which statistics a date or
 * string type hands to a ModelVisitor. A node's child fields are reached through its getDatabase()
 * container.
 */
package t3.schema.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import dbdoc.utils.document.FieldType;
import t3.j.model.DateDistribution;
import t3.j.model.ModelElement;
import t3.j.model.ModelVisitor;
import t3.j.model.FrequentValues;
import t3.j.model.StringStatistic;
import t3.schema.result.SchemaReport;

/** The rules of the schema model: type shares, nesting and the value statistics. */
class SchemaModelTest {

	/**
	 * Finds a direct child by name. orElseThrow fails the test if the field was never seen.
	 */
	private static FieldNode field(FieldNode parent, String name) {
		return parent.getDatabase().getFields().stream().filter(f -> f.getName().equals(name)).findFirst().orElseThrow();
	}

	/**
	 * Copies the types into a list so entries can be taken by position.
	 */
	private static List<FieldEntry> types(FieldNode field) {
		return new ArrayList<>((Collection<FieldEntry>) field.getTypes());
	}

	@Test
	void typeSharesKeepNumbersTogetherAndNestedFieldsCarryTheirGlobalShare() {
		SchemaReport report = new SchemaReport("db", "c");
		report.addDocument(new Document("v", 1).append("o", new Document("x", 1)).append("a", List.of(new Document("y", 1), 2)));
		report.addDocument(new Document("v", 2L).append("o", new Document()));
		report.addDocument(new Document("v", 3.5).append("o", "text"));
		report.addDocument(new Document("v", "s").append("a", List.of()));

		List<FieldEntry> v = types(field(report.root, "v"));
		// Int32, Int64 and Double share one number entry. Three of four documents give 0.75 and
		// the string gives 0.25.
		assertEquals(List.of(0.75, 0.25), v.stream().map(FieldEntry::getFrequency).toList());
		assertEquals(FieldType.MULTIPLE, v.get(0).getType());
		assertEquals(3, ((NumberFieldEntry) v.get(0)).getNumericTypes().size());

		// o is an object in 2 of 4 documents, x is in 1 of those 2: a quarter of all documents.
		FieldNode o = field(report.root, "o");
		FieldNode x = o.getDatabase().getFields().iterator().next();
		assertEquals("o.x", x.getQualifiedName());
		assertEquals(0.5, x.getPresence());
		assertEquals(0.25, x.getGlobalProbability());
		// The path alternates nodes and their containers: root, its type entry, o, o's container,
		// x.
		assertEquals(List.of(report.root, types(report.root).get(0), o, o.getDatabase(), x), x.getPath());

		// Array elements: one node for all elements, its fields named after it.
		ArrayFieldEntry array = (ArrayFieldEntry) types(field(report.root, "a")).get(0);
		FieldNode element = array.getElement();
		// The average length is taken over the two documents holding a: (2 + 0) / 2 = 1.0.
		assertEquals(1.0, array.getAverageLength());
		assertEquals("a[]", element.getQualifiedName());
		// Elements of different kinds, a document and the number 2, become types of the one
		// element node.
		assertEquals(List.of("Object", "Int32"), types(element).stream().map(t -> t.getType().toString()).toList());
		assertEquals("a[].y", element.getDatabase().getFields().iterator().next().getQualifiedName());
		assertEquals(0.5, field(report.root, "a").getGlobalProbability());
		SchemaReport empty = new SchemaReport("db", "c");
		empty.addDocument(new Document("a", List.of()));
		// When every array is empty there is no element node.
		assertNull(((ArrayFieldEntry) types(field(empty.root, "a")).get(0)).getElement());
	}

	@Test
	void statisticsCountStringsAndDatesOfTheirType() {
		SchemaReport report = new SchemaReport("db", "c");
		// Noon UTC keeps the weekday in every time zone from UTC-11 to UTC+11.
		long monday = 1_700_481_600_000L; // 2023-11-20 12:00 UTC, a Monday
		// Days 0, 0 and 7 fall on Mondays and day 1 on a Tuesday. The string is blank only on day
		// 7. A fifth document below has a string but no date.
		for (long day : new long[] { 0, 0, 7, 1 }) {
			report.addDocument(new Document("d", new Date(monday + day * 86_400_000L)).append("s", day == 7 ? "  " : "ab"));
		}
		report.addDocument(new Document("s", "abcd"));
		// Collects what the entries pass to visitOther, in visiting order. The date entry gives
		// its distribution first, then the string entry gives its statistic and its frequent
		// values, which fixes the indexes read below.
		List<ModelElement> seen = new ArrayList<>();
		ModelVisitor collect = new ModelVisitor() {
			@Override
			public void visitOther(ModelElement element) {
				seen.add(element);
			}
		};
		types(field(report.root, "d")).get(0).accept(collect);
		types(field(report.root, "s")).get(0).accept(collect);

		DateDistribution dates = (DateDistribution) seen.get(0);
		// Weekday keys put Monday at 1 and Tuesday at 2. Three Mondays out of four dates give 0.75
		// and the one Tuesday gives 0.25. All four dates lie in one month.
		assertEquals(Map.of(1, 0.75, 2, 0.25), dates.getWeekdayDistribution());
		assertEquals(Map.of(10, 1.0), dates.getMonthDistribution());
		assertEquals(new Date(monday), dates.getOldestDate().orElseThrow());
		assertEquals(new Date(monday + 7 * 86_400_000L), dates.getNewestDate().orElseThrow());

		StringStatistic strings = (StringStatistic) seen.get(1);
		assertEquals(1, strings.getWhitespaceOnlyCount());
		// The five string lengths are 2, 2, 2, 2 and 4, the blank one included, so the average is
		// 12 / 5 = 2.4.
		assertEquals(2.0, strings.getMin());
		assertEquals(4.0, strings.getMax());
		assertEquals(2.4, strings.getAverage(), 1e-9);
		FrequentValues top = (FrequentValues) seen.get(2);
		// Entries run from most to least frequent, and the total counts all five values.
		assertEquals(List.of(Map.entry("ab", 3L), Map.entry("  ", 1L), Map.entry("abcd", 1L)), top.getFrequencies());
		assertEquals(5.0, top.getTotal());
	}
}
