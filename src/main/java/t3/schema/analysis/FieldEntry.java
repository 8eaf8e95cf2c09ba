/*
 * Counts the values of one type seen in a field during a schema analysis and feeds them to the
 * value statistics chosen for that type. typeOf maps a driver-decoded value to its type, record
 * counts a value and updates the statistics, and getFrequency relates the count to the field's
 * total. A visitor reaches the statistics through accept. Subclasses override record and
 * getChildBase to look inside values.
 */
package t3.schema.analysis;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.BsonBinarySubType;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import com.mongodb.DBRef;

import dbdoc.utils.document.FieldType;
import t3.j.model.DateDistribution;
import t3.j.model.DocumentStatistic;
import t3.j.model.ModelElement;
import t3.j.model.ModelVisitor;
import t3.j.model.FrequentValues;
import t3.j.model.StringStatistic;
import t3.j.model.BooleanCounts;
import t3.j.model.ValueHistogram;

/**
 * One type seen in a field during a schema analysis, with how often. Object, array and number
 * types have their own subclasses that keep more detail.
 */
public class FieldEntry implements TypeNode {

	private final FieldType fieldType;

	/** The field this type was seen in. */
	protected final FieldNode field;

	/**
	 * Protected so subclasses that override record can count values themselves.
	 */
	protected long count;

	/** The value statistics this type keeps. */
	private final List<ModelElement> statistics;

	/**
	 * Never null: setComment turns null into "".
	 */
	private String comment = "";

	public FieldEntry(FieldType fieldType, FieldNode field) {
		this.fieldType = fieldType;
		this.field = field;
		// Chosen once from the type, so the set of statistics never changes for an entry.
		this.statistics = statisticsFor(fieldType);
	}

	/** The statistics kept for values of a type: none for types without any. */
	private static List<ModelElement> statisticsFor(FieldType type) {
		List<ModelElement> list = new ArrayList<>();
		switch (type) {
			case STRING:
				list.add(new StringStatistic(0));
				list.add(new FrequentValues(1));
				break;
			case NUMBER:
				list.add(new DocumentStatistic(0));
				list.add(new FrequentValues(1));
				break;
			case BOOLEAN:
				list.add(new BooleanCounts(0));
				break;
			case DATE:
				// Dates may arrive as Instant and are turned into Date; any other value is passed
				// through unchanged.
				list.add(new DateDistribution(0, v -> v instanceof Instant i ? Date.from(i) : v));
				break;
			case OBJECT_ID:
				// The date comes from the ObjectId's embedded timestamp. The cast assumes only
				// ObjectId values reach an entry of this type.
				list.add(new DateDistribution(0, v -> ((ObjectId) v).getDate()).setTitle("Creation Date Distribution"));
				break;
			// Plain binary and both UUID kinds share the same histogram.
			case BINARY:
			case UUID:
			case LUUID:
				list.add(new ValueHistogram(0));
				break;
			// Every other type keeps no statistics, including the integer, long and decimal number
			// types, which get none here.
			default:
				break;
		}
		return list;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public void setComment(String comment) {
		this.comment = comment == null ? "" : comment;
	}

	@Override
	public FieldNode getFieldValue() {
		return field;
	}

	@Override
	public FieldType getType() {
		return getFieldType();
	}

	@Override
	public boolean isDetailed() {
		// True exactly when the type keeps at least one statistic.
		return !statistics.isEmpty();
	}

	@Override
	public long getSampleCount() {
		return count;
	}

	@Override
	public void accept(ModelVisitor visitor) {
		// The visitor sees the statistics in the order statisticsFor added them.
		statistics.forEach(s -> s.accept(visitor));
	}

	@Override
	public List<SchemaNode> getPath() {
		// The field's path followed by this type as its last step.
		List<SchemaNode> path = field.getPath();
		path.add(this);
		return path;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	/** How many values of this type were seen. */
	public long getCount() {
		return count;
	}

	/** The share of the field's values that have this type, between 0 and 1. */
	public double getFrequency() {
		// The type's count over the field's count. 30 strings among 120 values give 0.25; a
		// missing field or a field count of 0 gives 0.
		long total = field == null ? 0 : field.getCount();
		return total == 0 ? 0 : (double) count / total;
	}

	/** Counts one value of this type; the subclasses also look inside it. */
	void record(Object value, int depth) {
		count++;
		// Every recorded value goes to each statistic, so a statistic must accept any value of
		// this type.
		statistics.forEach(s -> s.addValue(value));
	}

	/** What the presence of a child field is measured against. */
	long getChildBase() {
		// The number of values of this type; ArrayFieldEntry replaces it with the total number of
		// elements.
		return count;
	}

	/** The type of a value as the driver decodes it. */
	public static FieldType typeOf(Object value) {
		if (value == null) {
			return FieldType.NULL;
		}
		if (value instanceof String) {
			return FieldType.STRING;
		}
		// Short and Byte are counted as int, and Float as double.
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return FieldType.NUMBER_INT;
		}
		if (value instanceof Long) {
			return FieldType.NUMBER_LONG;
		}
		if (value instanceof Double || value instanceof Float) {
			return FieldType.NUMBER;
		}
		if (value instanceof Decimal128 || value instanceof java.math.BigDecimal) {
			return FieldType.NUMBER_DECIMAL;
		}
		if (value instanceof Boolean) {
			return FieldType.BOOLEAN;
		}
		if (value instanceof Date || value instanceof java.time.Instant) {
			return FieldType.DATE;
		}
		if (value instanceof ObjectId) {
			return FieldType.OBJECT_ID;
		}
		// Tested before List and Binary; a value that is both a Map and a List would be typed as
		// OBJECT.
		if (value instanceof Map) {
			return FieldType.OBJECT;
		}
		if (value instanceof List) {
			return FieldType.ARRAY;
		}
		if (value instanceof java.util.UUID) {
			return FieldType.UUID;
		}
		// The binary subtype tells the UUID kinds apart: the standard subtype gives UUID, the
		// legacy one LUUID, and any other subtype BINARY.
		if (value instanceof Binary binary) {
			if (binary.getType() == BsonBinarySubType.UUID_STANDARD.getValue()) {
				return FieldType.UUID;
			}
			if (binary.getType() == BsonBinarySubType.UUID_LEGACY.getValue()) {
				return FieldType.LUUID;
			}
			return FieldType.BINARY;
		}
		if (value instanceof byte[]) {
			return FieldType.BINARY;
		}
		if (value instanceof BsonTimestamp) {
			return FieldType.TIMESTAMP;
		}
		if (value instanceof Pattern || value instanceof BsonRegularExpression) {
			return FieldType.REGEX;
		}
		// Tested before Code because CodeWithScope extends Code and would otherwise be typed as
		// plain code.
		if (value instanceof CodeWithScope) {
			return FieldType.CODE_WITH_SCOPE;
		}
		if (value instanceof Code) {
			return FieldType.CODE;
		}
		if (value instanceof DBRef) {
			return FieldType.DBREF;
		}
		if (value instanceof MinKey) {
			return FieldType.MIN_KEY;
		}
		if (value instanceof MaxKey) {
			return FieldType.MAX_KEY;
		}
		if (value instanceof Symbol) {
			return FieldType.SYMBOL;
		}
		if (value instanceof BsonUndefined) {
			return FieldType.UNDEFINED;
		}
		// Any class not listed above ends up as UNKNOWN rather than failing.
		return FieldType.UNKNOWN;
	}

	/** True for the numeric types, which a field keeps together in one number type. */
	static boolean isNumeric(FieldType type) {
		// Only these four types count as numeric.
		return type == FieldType.NUMBER || type == FieldType.NUMBER_INT || type == FieldType.NUMBER_LONG
				|| type == FieldType.NUMBER_DECIMAL;
	}

	@Override
	public String toString() {
		// The type followed by " x" and the count of values seen.
		return getFieldType() + " x" + count;
	}
}
