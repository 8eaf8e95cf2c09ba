/*
 * Checks the translation rules without a server: statements are parsed with SqlScript and
 * translated with a null connection, then the FindQuery parts or the AggregateQuery pipeline are
 * compared. A plain SELECT becomes a find, while grouping, aggregates, DISTINCT and renamed
 * columns produce a pipeline. Parse errors are expected as PositionedParseException carrying the
 * character offset where parsing stopped.
 */
package app.utils.sql.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.parsing.PositionedParseException;
import app.utils.query.model.AggregateQuery;
import app.utils.query.model.FindQuery;

/** The rules that turn a SELECT into a find or an aggregation pipeline. */
class SqlTranslationTest {

	private static FindQuery find(String sql) {
		return (FindQuery) SqlScript.parse(sql).statementAt(0).toQuery(null, "db");
	}

	/**
	 * The pipeline list is wrapped in a document under "p" only so that toJson can render it as
	 * one string.
	 */
	private static String pipeline(String sql) {
		return new Document("p", ((AggregateQuery) SqlScript.parse(sql).statementAt(0).toQuery(null, "db")).getPipeline()).toJson();
	}

	/**
	 * Puts a WHERE condition behind a fixed SELECT so that each case checks only the filter.
	 */
	private static String filter(String where) {
		return find("select * from people where " + where).getFilter().toJson();
	}

	@Test
	void selectWithWhereOrderAndLimitIsAFind() {
		// The alias prefix on p.age is dropped, OFFSET 2 becomes the skip, and naming columns
		// excludes _id from the projection.
		FindQuery query = find("SELECT name, p.age FROM people p WHERE age > 30 ORDER BY age DESC LIMIT 5 OFFSET 2");
		assertEquals("people", query.getCollection());
		assertEquals(Document.parse("{age: {$gt: 30}}"), query.getFilter());
		assertEquals(Document.parse("{name: 1, age: 1, _id: 0}"), query.getProjection());
		assertEquals(Document.parse("{age: -1}"), query.getSort());
		assertEquals(2, query.getSkip());
		assertEquals(5, query.getLimit());
		// SELECT * leaves the projection null, and a bracketed name containing a space is accepted
		// as the collection.
		assertNull(find("select * from [my people]").getProjection());
	}

	@Test
	void conditionsBecomeQueryOperators() {
		// A literal on the left flips the operator, so 3 >= age becomes age <= 3.
		assertEquals("{\"age\": {\"$lte\": 3}}", filter("3 >= age"));
		assertEquals("{\"a\": 1, \"b\": {\"$ne\": \"x\"}}", filter("a = 1 AND b <> 'x'"));
		// Two conditions on the same field cannot share one key, so they go into $and, whereas the
		// different fields above merge into one document.
		assertEquals("{\"$and\": [{\"a\": {\"$gt\": 1}}, {\"a\": {\"$lt\": 5}}]}", filter("a > 1 and a < 5"));
		// NOT becomes a $nor with a single element.
		assertEquals("{\"$or\": [{\"a\": 1}, {\"$nor\": [{\"b\": 2}]}]}", filter("a = 1 or not (b = 2)"));
		assertEquals("{\"a\": {\"$in\": [1, \"two\"]}, \"b\": {\"$nin\": [true, null]}}", filter("a in (1, 'two') and b not in (true, null)"));
		assertEquals("{\"a\": null, \"b\": {\"$ne\": null}}", filter("a is null and b is not null"));
		// BETWEEN includes both ends, and NOT BETWEEN becomes an $or of the two ranges outside
		// them.
		assertEquals("{\"a\": {\"$gte\": -1.5, \"$lte\": 10}}", filter("a between -1.5 and 10"));
		assertEquals("{\"$or\": [{\"a\": {\"$lt\": 1}}, {\"a\": {\"$gt\": 2}}]}", filter("a not between 1 and 2"));
		// A comparison between two fields needs $expr with $-prefixed paths, because a plain
		// filter compares a field only with a constant.
		assertEquals("{\"$expr\": {\"$gt\": [\"$a\", \"$b.c\"]}}", filter("a > b.c"));
		// ObjectId('...') becomes a real ObjectId, which extended JSON shows as $oid.
		assertEquals("{\"_id\": {\"$oid\": \"65a1b2c3d4e5f60718293a4b\"}}", filter("_id = ObjectId('65a1b2c3d4e5f60718293a4b')"));
	}

	@Test
	void likePatternsBecomeRegularExpressions() {
		// A % at one end drops the anchor on that side, _ becomes any single character, and a
		// regex metacharacter such as . is escaped.
		assertEquals("^Jo", SqlTranslator.likePattern("Jo%"));
		assertEquals("son$", SqlTranslator.likePattern("%son"));
		assertEquals("^a\\.b.$", SqlTranslator.likePattern("a.b_"));
		// With % at both ends no anchors remain, and NOT LIKE wraps the regular expression in
		// $not.
		assertEquals("{\"name\": {\"$not\": {\"$regularExpression\": {\"pattern\": \"x\", \"options\": \"\"}}}}",
				filter("name not like '%x%'"));
	}

	@Test
	void groupByWithAggregatesHavingAndOrderIsAPipeline() {
		// Rows over age 20 are grouped by city. HAVING on the alias n becomes a $match after
		// $group, ORDER BY sum(age) uses its generated name sum_age, city sorts on the key
		// _id.city, and the final $project lifts the key back out.
		assertEquals("{\"p\": [{\"$match\": {\"age\": {\"$gt\": 20}}}, "
				+ "{\"$group\": {\"_id\": {\"city\": {\"$ifNull\": [\"$city\", null]}}, \"n\": {\"$sum\": 1}, \"sum_age\": {\"$sum\": \"$age\"}}}, "
				+ "{\"$match\": {\"n\": {\"$gt\": 1}}}, {\"$sort\": {\"sum_age\": -1, \"_id.city\": 1}}, {\"$limit\": 3}, "
				+ "{\"$project\": {\"_id\": 0, \"city\": \"$_id.city\", \"n\": 1, \"sum_age\": 1}}]}",
				pipeline("select city, count(*) as n, sum(age) from people where age > 20 group by city "
						+ "having n > 1 order by sum(age) desc, city limit 3"));
		// Aggregates without GROUP BY run inside $facet so that an empty collection still yields
		// one row: $ifNull over element 0 falls back to count 0 and mean null.
		assertEquals("{\"p\": [{\"$facet\": {\"rows\": [{\"$group\": {\"_id\": null, \"count\": {\"$sum\": 1}, \"mean\": {\"$avg\": \"$a\"}}}]}}, "
				+ "{\"$replaceRoot\": {\"newRoot\": {\"$ifNull\": [{\"$arrayElemAt\": [\"$rows\", 0]}, {\"_id\": null, \"count\": 0, \"mean\": null}]}}}, "
				+ "{\"$project\": {\"_id\": 0, \"count\": 1, \"mean\": 1}}]}",
				pipeline("select count(*), avg(a) mean from t"));
		// DISTINCT becomes a $group on the listed columns with no accumulators.
		assertEquals("{\"p\": [{\"$group\": {\"_id\": {\"a\": {\"$ifNull\": [\"$a\", null]}}}}, {\"$project\": {\"_id\": 0, \"a\": \"$_id.a\"}}]}",
				pipeline("select distinct a from t"));
	}

	@Test
	void renamedColumnsAreProjectedAtTheEnd() {
		// The alias x is sorted on its source field b, the renaming $project comes last, and
		// "limit 10, 5" reads as skip 10 and then limit 5.
		assertEquals("{\"p\": [{\"$match\": {\"a\": 1}}, {\"$sort\": {\"b\": 1}}, {\"$skip\": 10}, {\"$limit\": 5}, "
				+ "{\"$project\": {\"x\": \"$b\", \"_id\": 0}}]}",
				pipeline("select b as x from t where a = 1 order by x limit 10, 5"));
	}

	@Test
	void statementsAreFoundByOffsetAndErrorsTellWhere() {
		String script = "select * from a;\n-- note\nselect x from b where x = 'it''s';\n";
		// The comment line between the statements is skipped, which leaves two statements.
		SqlScript tree = SqlScript.parse(script);
		assertEquals(2, tree.size());
		// statementAt takes a character offset: 3 falls in the first statement, and the offset of
		// "where" as well as the script's end map to the second, whose doubled quote reads as one.
		assertEquals("select * from a", tree.statementAt(3).getText());
		assertEquals("b", tree.statementAt(script.indexOf("where")).getCollection());
		assertEquals("it's", ((SqlExpr.Literal) ((SqlExpr.Compare) tree.statementAt(script.length()).where).right()).value());

		// Positions are zero-based: 22 is where the stray "and" starts, 0 is the start of a
		// statement that is not a SELECT, and 7 is the unclosed quote.
		assertEquals(22, assertThrows(PositionedParseException.class, () -> SqlScript.parse("select a from t where and b = 1")).getPosition());
		assertEquals(0, assertThrows(PositionedParseException.class, () -> SqlScript.parse("delete from t")).getPosition());
		assertEquals(7, assertThrows(PositionedParseException.class, () -> SqlScript.parse("select 'abc from t")).getPosition());
		PositionedParseException grouped = assertThrows(PositionedParseException.class,
				() -> SqlScript.parse("select a, b from t group by a"));
		// A column that is neither grouped nor aggregated is rejected, and the message reports
		// position 0.
		assertEquals("Column b must be in GROUP BY or in an aggregate function (at position 0)", grouped.getMessage());
		// An aggregate is rejected inside WHERE.
		assertThrows(PositionedParseException.class, () -> SqlScript.parse("select a from t where count(*) > 1"));
	}
}
