/*
 * Builds queries through QueryBuilderModel the way the builder's rows do. Each test adds
 * ConditionViewState rows to one model, runs it and compares the filter Document, or the error
 * text, with the expected one. Rows build up across condition calls until the list is cleared. run
 * comes before the filter or the error is read.
 */
package t3.eldanex.mongodb.querybuilder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import dbdoc.utils.document.ArrayField;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.FieldType;
import t3.eldanex.mongodb.querybuilder.ui.state.ConditionViewState;
import t3.eldanex.mongodb.querybuilder.ui.state.ConditionViewState.Operator;
import t3.eldanex.mongodb.querybuilder.ui.state.FieldViewState;
import t3.eldanex.mongodb.ui.MatchMode;

/** The query the builder makes of its rows: operators, value types, match all/any, projection and sort. */
class QueryBuilderModelTest {

	private final QueryBuilderModel model = new QueryBuilderModel();

	/**
	 * Adds the row to the model and returns it, so the test can change its value, upper value or
	 * type later. The operator is picked by its index in the list this field offers.
	 */
	private ConditionViewState condition(DocumentEventListener field, Operator op, String value) {
		ConditionViewState c = new ConditionViewState(field);
		c.selectIndex(c.getOperators().indexOf(op));
		c.setValue(value);
		model.getConditions().add(c);
		return c;
	}

	/**
	 * Fails on any run error first, so a value that does not parse fails here and not in a later
	 * equality check.
	 */
	private Document filter() {
		model.run();
		assertNull(model.getError());
		return model.getFilterDocument();
	}

	@Test
	void operatorsReadTheirValuesAsTheTypeAndOperatorWant() {
		condition(new DocumentEventListener("qty", FieldType.NUMBER_LONG), Operator.GT, "7");
		// NUMBER_LONG reads "7" as a Long. Document equality compares boxed types, so an Integer 7
		// would not match.
		assertEquals(new Document("qty", new Document("$gt", 7L)), filter());

		model.getConditions().clear();
		// BETWEEN gives one subdocument with $gte for the value and $lte for the upper value, so
		// both ends are included. A date alone and a full UTC instant are both accepted.
		ConditionViewState range = condition(new DocumentEventListener("at", FieldType.DATE), Operator.BETWEEN, "2024-01-01");
		range.setUpperValue("2024-02-01T12:00:00Z");
		Document bounds = (Document) filter().get("at");
		assertEquals(1704067200000L, ((java.util.Date) bounds.get("$gte")).getTime());
		assertEquals(1706788800000L, ((java.util.Date) bounds.get("$lte")).getTime());

		model.getConditions().clear();
		condition(new DocumentEventListener("n", FieldType.NUMBER_INT), Operator.IN, "1, 2,3");
		condition(new DocumentEventListener("gone", FieldType.STRING), Operator.NOT_EXISTS, "");
		condition(new DocumentEventListener("name", FieldType.STRING), Operator.EQ, "pen");
		// The default mode joins the rows with $and in the order they were added. IN splits on
		// commas and trims, so "1, 2,3" gives the Integers 1, 2 and 3. NOT_EXISTS ignores its
		// value.
		assertEquals(Document.parse("{$and: [{n: {$in: [1, 2, 3]}}, {gone: {$exists: false}}, {name: 'pen'}]}"), filter());
	}

	@Test
	void arrayOperatorsAreOfferedForArraysOnlyAndSizeTakesAnInteger() {
		assertFalse(new ConditionViewState(new DocumentEventListener("s", FieldType.STRING)).getOperators().contains(Operator.SIZE));
		ConditionViewState tags = new ConditionViewState(new ArrayField("tags"));
		assertTrue(tags.getOperators().containsAll(List.of(Operator.SIZE, Operator.ALL)));
		assertFalse(tags.getOperators().contains(Operator.BETWEEN));

		ConditionViewState size = condition(new ArrayField("tags"), Operator.SIZE, "x");
		model.run();
		// SIZE reads an Integer whatever the elements are. After a valid value, the next run gives
		// $size 2 with no error.
		assertEquals("Value x is not a valid Integer", model.getError());
		size.setValue("2");
		assertEquals(new Document("tags", new Document("$size", 2)), filter());
	}

	@Test
	void aValueOfTheWrongTypeGivesItsMessageAndTheTypeMenuChangesHowItIsRead() {
		ConditionViewState c = condition(new DocumentEventListener("qty", FieldType.NUMBER_INT), Operator.GTE, "1.5");
		model.run();
		assertEquals("Value 1.5 is not a valid Integer", model.getError());
		// The type chosen on the row overrides the field's own type: as NUMBER the same text
		// becomes the Double 1.5.
		c.setType(FieldType.NUMBER);
		assertEquals(new Document("qty", new Document("$gte", 1.5)), filter());
		c.setType(FieldType.OBJECT_ID);
		model.run();
		assertEquals("Value 1.5 is not a valid ObjectId", model.getError());
	}

	@Test
	void matchAnyJoinsWithOrAndOneConditionStandsAlone() {
		condition(new DocumentEventListener("a", FieldType.STRING), Operator.EQ, "x");
		assertEquals(new Document("a", "x"), filter());
		// A row with an empty field name is left out, so the lone condition still stands without
		// $and.
		condition(new DocumentEventListener("", FieldType.STRING), Operator.EQ, "ignored");
		assertEquals(new Document("a", "x"), filter());
		condition(new DocumentEventListener("b", FieldType.BOOLEAN), Operator.NE, "true");
		model.setMatchMode(MatchMode.OR);
		assertEquals(Document.parse("{$or: [{a: 'x'}, {b: {$ne: true}}]}"), filter());
	}

	@Test
	void projectionAndSortMakeTheFindCall() {
		condition(new DocumentEventListener("qty", FieldType.NUMBER_INT), Operator.LT, "9");
		model.getProjection().add(new FieldViewState("name"));
		FieldViewState qty = new FieldViewState("qty");
		// Sort index 1 means descending, written as -1. Other sort fields and projection fields
		// get 1, in the order they were added.
		qty.selectIndex(1);
		model.getSort().add(qty);
		model.getSort().add(new FieldViewState("name"));
		filter();
		assertEquals("db.getCollection(\"orders\").find({\"qty\": {\"$lt\": 9}}, {\"name\": 1}).sort({\"qty\": -1, \"name\": 1})",
				model.toFindCall("orders"));
		// reset leaves an empty filter with no projection or sort part.
		model.reset();
		assertEquals("db.getCollection(\"orders\").find({})", model.toFindCall("orders"));
	}
}
