/*
 * Checks each writer built by JsonWriters against the same sample document, comparing the exact
 * text each style gives for typed values: shell helpers such as NumberLong, relaxed numbers,
 * compact helper names, extended JSON in legacy form and plain quoted strings. Between comparisons
 * the sample loses its tags array and then its date, so the later styles are compared without
 * those fields. It also checks that shell text parses back to an equal document, that a regex
 * holding a slash survives the round trip, and that long arrays are cut off when the dump option
 * asks for it.
 */
package t3.utils.serial.bson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import app.utils.DumpOption;
import t3.utils.mongo.shell.parser.ShellInterpreter;
import t3.utils.serial.bson.printer.BsonPrinter;

class JsonWritersTest {

	/**
	 * A fixed id, so the expected strings can hold its hex text.
	 */
	private static final ObjectId ID = new ObjectId("65f0a1b2c3d4e5f607182930");

	private static Document sample() {
		// new Date(0) is the epoch and is written as 1970-01-01T00:00:00Z; 42L is a long and 7 an
		// int, which the styles write differently, e.g. NumberLong(42) against NumberInt(7).
		return new Document("_id", ID).append("at", new Date(0)).append("n", 42L)
				.append("d", new Decimal128(new java.math.BigDecimal("1.5"))).append("i", 7)
				.append("tags", Arrays.asList("a", "b"));
	}

	@Test
	void stylesWriteTheTypesEachTheirWay() {
		assertEquals("{\n    \"_id\" : ObjectId(\"65f0a1b2c3d4e5f607182930\"),\n"
				+ "    \"at\" : ISODate(\"1970-01-01T00:00:00Z\"),\n    \"n\" : NumberLong(42),\n"
				+ "    \"d\" : NumberDecimal(\"1.5\"),\n    \"i\" : NumberInt(7),\n"
				+ "    \"tags\" : [\n        \"a\",\n        \"b\"\n    ]\n}",
				JsonWriters.createDefaultJsonWriter().toJson(sample()));
		// A new Document copied from the sample, so removing fields changes only this map.
		Document values = new Document(sample());
		values.remove("tags");
		assertEquals("{ \"_id\" : ObjectId(\"65f0a1b2c3d4e5f607182930\"), \"at\" : ISODate(\"1970-01-01T00:00:00Z\"),"
				+ " \"n\" : 42, \"d\" : { \"$numberDecimal\" : \"1.5\" }, \"i\" : 7 }",
				oneLine(JsonWriters.createRelaxedJsonWriter().toJson(values)));
		assertEquals("{ \"_id\" : ObjectId(\"65f0a1b2c3d4e5f607182930\"), \"at\" : ISODate(\"1970-01-01T00:00:00Z\"),"
				+ " \"n\" : Long(\"42\"), \"d\" : Decimal128(\"1.5\"), \"i\" : Int32(7) }",
				oneLine(JsonWriters.createDefaultJsonWriterCompact().toJson(values)));
		values.remove("at");
		assertEquals("{ \"_id\" : { \"$oid\" : \"65f0a1b2c3d4e5f607182930\" }, \"n\" : 42,"
				+ " \"d\" : { \"$numberDecimal\" : \"1.5\" }, \"i\" : { \"$numberInt\" : \"7\" } }",
				oneLine(JsonWriters.createLegacyJsonWriter(true).toJson(values)));
		assertEquals("{ \"_id\" : \"65f0a1b2c3d4e5f607182930\", \"n\" : 42, \"d\" : \"1.5\", \"i\" : 7 }",
				oneLine(JsonWriters.createQuotedJsonWriter().toJson(values)));
		// the shell text reads back into the same document
		assertEquals(sample(), Document.parse(JsonWriters.createDefaultJsonWriter().toJson(sample())));
	}

	@Test
	void aRegexHoldingASlashReadsBack() {
		Document doc = new Document("r", new BsonRegularExpression("a/b", "i"));
		BsonRegularExpression back = (BsonRegularExpression) Document.parse(JsonWriters.createDefaultJsonWriter().toJson(doc)).get("r");
		// The pattern is compiled and matched against 'a/b' instead of being compared as text, so
		// any spelling that still matches the slash passes; the second argument shows the pattern
		// when the check fails.
		assertTrue(Pattern.compile(back.getPattern()).matcher("a/b").matches(), back.getPattern());
		assertEquals("i", back.getOptions());
	}

	@Test
	void documentTreeIsWrittenWithCutOffArrays() throws Exception {
		String text = new BsonPrinter(false).format(new ShellInterpreter()
				.parse("{ a: 1, o: { b: 'x' }, arr: [1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12] }", true)).text;
		assertTrue(text.startsWith("{ \"a\" : NumberInt(1), \"o\" : { \"b\" : \"x\" }, \"arr\" : [ NumberInt(1), "), text);
		StringBuilder out = new StringBuilder();
		JsonWriters.createJsonWriterForSettings(t3.utils.serial.bson.config.AppWindows.singleLineWindow()).writeValue(
				new ShellInterpreter().parse("{ arr: [1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12] }", true), out,
				DumpOption.CUT_OFF_BINARY_BLOBS_OBJECTS_ARRAYS);
		// Twelve elements with the cut-off option give the first 10 and then a comment naming both
		// 10 and 12.
		assertTrue(out.toString().contains("NumberInt(10) // only 10 out of 12 elements shown"), out.toString());
	}

	private static String oneLine(String text) {
		// Replaces each line break, together with the spaces around it, by one space, so
		// multi-line output compares with the one-line expected strings.
		return text.replaceAll("\\s*\\n\\s*", " ");
	}
}
