/*
 * Keeps one condition's field, operator and value texts for the query builder and turns the texts
 * into BSON values. The constructor offers only the operators whose predicate matches the field.
 * read decides from the chosen operator how the text is split and what type it is read as, and
 * parse turns one piece into a typed value or an error message. QueryBuilderModel calls read for
 * each value and builds the query from the results.
 */
package t3.eldanex.mongodb.querybuilder.ui.state;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.FieldType;
import t3.eldanex.gui.predicates.IsArrayPredicate;
import t3.eldanex.gui.predicates.NotPredicate;
import t3.eldanex.gui.predicates.Predicate2;
import t3.eldanex.gui.predicates.TruePredicate;
import t3.utils.docsview.editor.ValidationResult;
import t3.utils.docsview.editor.handler.IntegerFieldHandler;

/**
 * State of one condition of the visual query builder: the field, the operator chosen among those
 * that apply to the field, the type the value is read as and the value text (two for a range).
 */
public class ConditionViewState {

	/** The operators of a condition; each applies to the fields its predicate matches. */
	public enum Operator {
		/**
		 * Each constant carries the label shown in the selector, the query operator name, the
		 * number of values it takes and the predicate deciding which fields it is offered for.
		 */
		EQ("equals", "$eq", 1, new TruePredicate()),
		NE("not equals", "$ne", 1, new TruePredicate()),
		GT("greater than", "$gt", 1, new TruePredicate()),
		GTE("greater or equal", "$gte", 1, new TruePredicate()),
		LT("less than", "$lt", 1, new TruePredicate()),
		LTE("less or equal", "$lte", 1, new TruePredicate()),
		/**
		 * BETWEEN has no single operator name; QueryBuilderModel writes it as $gte plus $lte.
		 */
		BETWEEN("between", null, 2, new NotPredicate(new IsArrayPredicate())),
		IN("in", "$in", 1, new TruePredicate()),
		NIN("not in", "$nin", 1, new TruePredicate()),
		REGEX("matches regex", "$regex", 1, new NotPredicate(new IsArrayPredicate())),
		EXISTS("exists", "$exists", 0, new TruePredicate()),
		/**
		 * Shares $exists with EXISTS; QueryBuilderModel tells the two apart and writes false for
		 * this one.
		 */
		NOT_EXISTS("does not exist", "$exists", 0, new TruePredicate()),
		SIZE("has size", "$size", 1, new IsArrayPredicate()),
		ALL("contains all", "$all", 1, new IsArrayPredicate());

		private final String label;
		private final String name;
		private final int valueCount;
		private final Predicate2 appliesTo;

		Operator(String label, String name, int valueCount, Predicate2 appliesTo) {
			this.label = label;
			this.name = name;
			this.valueCount = valueCount;
			this.appliesTo = appliesTo;
		}

		/** The operator name in the query ($gt...); null for a range. */
		public String getName() {
			return name;
		}

		/** How many values the operator takes: 0, 1, or 2 for a range. */
		public int getValueCount() {
			return valueCount;
		}

		/** Whether the operator takes a comma separated list of values. */
		public boolean isList() {
			return this == IN || this == NIN || this == ALL;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	private final DocumentEventListener field;

	private final List<Operator> operators = new ArrayList<>();

	private Operator operator;

	private String value = "";

	private String upperValue = "";

	/** A condition on the field, with the operators that apply to it; the first one is chosen. */
	public ConditionViewState(DocumentEventListener field) {
		this.field = field;
		// Operators are tried in declaration order, so they are listed in that order and the first
		// match becomes the initial choice.
		for (Operator o : Operator.values()) {
			if (o.appliesTo.matches(field)) {
				operators.add(o);
			}
		}
		// At least one operator must apply to the field, or get(0) throws
		// IndexOutOfBoundsException.
		operator = operators.get(0);
	}

	public DocumentEventListener getField() {
		return field;
	}

	public String getPath() {
		return field.getName();
	}

	public void setPath(String path) {
		field.setName(path);
	}

	/** The operators offered for the field, in the order the selector lists them. */
	public List<Operator> getOperators() {
		return operators;
	}

	/** Chooses the operator at this index of {@link #getOperators()}. */
	public void selectIndex(int index) {
		// The index must lie within getOperators; otherwise get throws and the current operator
		// stays.
		operator = operators.get(index);
	}

	public int getIndex() {
		// Always found, since operator is only ever set from this list.
		return operators.indexOf(operator);
	}

	public Operator getOperator() {
		return operator;
	}

	/** The type the value is read as: the field's type, String for an array's elements. */
	public FieldType getType() {
		// This means the value text for an array field is parsed as a string by every operator
		// except $size.
		return field.getFieldType() == FieldType.ARRAY ? FieldType.STRING : field.getFieldType();
	}

	public void setType(FieldType type) {
		field.setType(type);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUpperValue() {
		return upperValue;
	}

	public void setUpperValue(String upperValue) {
		this.upperValue = upperValue;
	}

	/**
	 * Reads the value text as the operator and type want it: $size takes an Int32, $regex a string,
	 * a list operator a comma separated list. An unreadable value gives the error message.
	 */
	public ValidationResult read(String text) {
		// $size always takes a whole number, whatever the field's type, with surrounding spaces
		// trimmed.
		if (operator == Operator.SIZE) {
			return parse(FieldType.NUMBER_INT, text.trim());
		}
		if (operator == Operator.REGEX) {
			// A regex text is kept unparsed, spaces included, and never fails.
			return new ValidationResult(text, null);
		}
		if (!operator.isList()) {
			return parse(getType(), text);
		}
		List<Object> values = new ArrayList<>();
		// Commas split the list and each part is trimmed. "1, 2,3" gives three values, a trailing
		// comma adds nothing, and an empty text gives one empty part. The first part that cannot
		// be read has its result returned.
		for (String part : text.split(",")) {
			ValidationResult r = parse(getType(), part.trim());
			if (!r.isValid()) {
				return r;
			}
			values.add(r.getValue());
		}
		return new ValidationResult(values, null);
	}

	/** Reads the text as a value of the type; a text that is none gives the error message. */
	public static ValidationResult parse(FieldType type, String text) {
		try {
			// Any RuntimeException from parsing, such as NumberFormatException or
			// DateTimeParseException, ends in the error result below.
			switch (type) {
			case NUMBER_INT:
				return new IntegerFieldHandler().parse(text);
			case NUMBER_LONG:
				return new ValidationResult(Long.parseLong(text), null);
			case NUMBER:
				return new ValidationResult(Double.parseDouble(text), null);
			case NUMBER_DECIMAL:
				return new ValidationResult(new Decimal128(new BigDecimal(text)), null);
			case BOOLEAN:
			case TRUE:
			case FALSE:
				// Only lowercase true and false are accepted; anything else breaks out of the
				// switch to the error.
				if (text.equals("true") || text.equals("false")) {
					return new ValidationResult(Boolean.valueOf(text), null);
				}
				break;
			case DATE:
			case ISODATE:
				// A ten-character text is read as that day at midnight UTC; any other text is read
				// as an ISO-8601 instant.
				return new ValidationResult(Date.from(text.length() == 10
						? LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant()
						: Instant.parse(text)), null);
			case OBJECT_ID:
				return new ValidationResult(new ObjectId(text), null);
			case NULL:
				// The NULL type gives a valid result whose value is null, whatever the text.
				return new ValidationResult(null, null);
			default:
				// Any other type keeps the text unchanged as a string.
				return new ValidationResult(text, null);
			}
		} catch (RuntimeException e) {
			// falls through to the message below
		}
		return new ValidationResult(null, "Value " + text + " is not a valid " + type);
	}
}
