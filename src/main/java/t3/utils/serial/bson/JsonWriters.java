/*
 * Builds configured JSON writers. Every factory creates a new JsonValueWriter, sets a window,
 * registers one serializer for each of the same 31 value types and returns it typed as
 * SchemaPrefetcher. The writers differ in the window and in which serializer each type gets, so
 * the output style is decided entirely by these registration lists. For example, an ObjectId goes
 * through ViewerFactory or a $oid wrapper, a Long is written plain, as Long("...") or as a number
 * form, and containers use the current or the Legacy serializers. Serializers that write nested
 * values are constructed with the writer being built.
 */
package t3.utils.serial.bson;

import com.mongodb.DBRef;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.bson.BsonDbPointer;
import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import dbdoc.utils.document.ArrayDocument;
import dbdoc.utils.document.ArrayField;
import dbdoc.utils.document.ObjectField;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.serial.bson.config.AppWindow;
import t3.utils.serial.bson.config.AppWindows;
import t3.utils.serial.bson.json.ViewerFactory;
import t3.utils.serial.bson.writer.format.DateTimeFormat;
import t3.utils.serial.bson.writer.format.JsonMode;
import t3.utils.serial.bson.writer.format.SymbolFormat;
import t3.utils.serial.bson.writer.format.TimestampFormat;
import t3.utils.serial.bson.writer.format.UndefinedMode;

/**
 * Holds only static factories; every serializer is created with new inside each call, so two
 * writers never share serializer instances.
 */
@SuppressWarnings("rawtypes")
public abstract class JsonWriters {

	private static final int MAX_INDENT_DEPTH = 10;

	/**
	 * Creates a JsonWriter with the default window that omits array field names
	 * 
	 * @return A JsonWriter
	 */
	public static SchemaPrefetcher createDefaultJsonWriter() {
		// Shares every registration with createJsonWriterWithMode, so any change there changes
		// this writer too.
		return createJsonWriterWithMode(AppWindows.defaultWindow(), JsonMode.OMIT_ARRAY_FIELD_NAMES);
	}

	/**
	 * Creates a JsonWriter with the default window
	 * 
	 * @param arrayNames whether array field names are included
	 * @return A JsonWriter
	 */
	public static SchemaPrefetcher createJsonWriterWithArrayNames(boolean arrayNames) {
		// true selects INCLUDE_ARRAY_FIELD_NAMES and false selects OMIT_ARRAY_FIELD_NAMES; the
		// mode reaches only the CollectionSerializer registered for ArrayDocument values.
		return createJsonWriterWithMode(AppWindows.defaultWindow(), arrayNames ? JsonMode.INCLUDE_ARRAY_FIELD_NAMES : JsonMode.OMIT_ARRAY_FIELD_NAMES);
	}

	/**
	 * Creates a JsonWriter for the given window that omits array field names
	 */
	public static SchemaPrefetcher createJsonWriterForSettings(AppWindow window) {
		// Same registrations as the default writer, only with the caller's window in place of
		// AppWindows.defaultWindow().
		return createJsonWriterWithMode(window, JsonMode.OMIT_ARRAY_FIELD_NAMES);
	}

	public static SchemaPrefetcher createJsonWriterWithMode( AppWindow window, JsonMode jsonMode) {
		// Each call returns a fresh writer, so registering on one writer never touches another.
		JsonValueWriter jsonWriter = new JsonValueWriter();
		jsonWriter.setWindow(window);

		// Container types come first. Their serializers take the writer being built, and
		// DocumentSerializer and DocumentArraySerializer write each child through valueSerializer
		// rather than formatting it themselves.
		jsonWriter.register(List.class, new ListValueSerializer(jsonWriter));
		jsonWriter.register(Map.class, new MapSerializer(jsonWriter));

		jsonWriter.register(ObjectField.class, new ObjectFieldSerializer(jsonWriter));
		jsonWriter.register(DocumentRoot.class, new DocumentSerializer(jsonWriter));
		jsonWriter.register(ArrayField.class, new DocumentArraySerializer(jsonWriter));
		// jsonMode is used only in this registration; every other type is written the same
		// whatever mode the caller passes.
		jsonWriter.register(ArrayDocument.class, new CollectionSerializer(jsonWriter, jsonMode));

		// DocumentSerializer hands each child to valueSerializer typed as DocumentEventListener,
		// and this registration gives that type its own serializer.
		jsonWriter.register(DocumentEventListener.class, new DocumentEventSerializer(jsonWriter));

		// DBRef and BsonDbPointer get separate instances of the same serializer class.
		jsonWriter.register(DBRef.class, new DbRefSerializer(jsonWriter));
		jsonWriter.register(BsonDbPointer.class, new DbRefSerializer(jsonWriter));

		// Scalar types follow. Their serializers get no writer, except the CodeWithScopeSerializer
		// pair below, which writes the scope as a nested document.
		jsonWriter.register(ObjectId.class, new ViewerFactory());
		jsonWriter.register(Pattern.class, new PatternSerializer());
		jsonWriter.register(BsonRegularExpression.class, new PatternSerializer());
		jsonWriter.register(Date.class, new ShellDateSerializer());
		// The no-argument constructor means TimestampFormat.defaults() decides between the date
		// form and the seconds, increment form.
		jsonWriter.register(BSONTimestamp.class, new BsonTimestampSerializer());
		jsonWriter.register(BsonTimestamp.class, new BsonTimestampSerializer());
		jsonWriter.register(Binary.class, new BinDataSerializer());
		jsonWriter.register(byte[].class, new BinDataSerializer());

		jsonWriter.register(MaxKey.class, new MaxKeySerializer());
		// MinKey is fixed text passed to ConstantSerializer, while MaxKey has a serializer class
		// of its own.
		jsonWriter.register(MinKey.class, new ConstantSerializer("MinKey"));
		jsonWriter.register(Symbol.class, new QuotedSymbolSerializer());

		jsonWriter.register(Decimal128.class, new Decimal128Serializer());
		// Integers are wrapped between NumberInt( and ), whereas longs use PlainLongSerializer and
		// doubles, floats and booleans use PlainValueSerializer.
		jsonWriter.register(Integer.class, new WrappedValueSerializer("NumberInt(", ")"));
		jsonWriter.register(Long.class, new PlainLongSerializer());
		jsonWriter.register(String.class, new StringSerializer());
		jsonWriter.register(Code.class, new CodeSerializer());

		// Both code-with-scope types need the writer, because the scope document goes back through
		// valueSerializer.
		jsonWriter.register(CodeWScope.class, new CodeWithScopeSerializer(jsonWriter));
		jsonWriter.register(CodeWithScope.class, new CodeWithScopeSerializer(jsonWriter));
		jsonWriter.register(Double.class, new PlainValueSerializer());
		jsonWriter.register(Float.class, new PlainValueSerializer());
		jsonWriter.register(Boolean.class, new PlainValueSerializer());
		jsonWriter.register(BsonUndefined.class, new UndefinedSerializer());

		return jsonWriter;
	}

	/**
	 * Creates a compact JsonWriter with the default window that omits array
	 * field names
	 * 
	 * @return a compact JsonWriter
	 */
	public static SchemaPrefetcher createDefaultJsonWriterCompact() {
		// Delegates with the default window and OMIT_ARRAY_FIELD_NAMES, just as
		// createDefaultJsonWriter does for the full form.
		return createJsonWriterWithModeCompact(AppWindows.defaultWindow(), JsonMode.OMIT_ARRAY_FIELD_NAMES);
	}

	/**
	 * Mirrors createJsonWriterWithMode type for type. Containers, references, ObjectId, regex,
	 * dates, symbols, strings, code with scope, doubles, floats, booleans and undefined use the
	 * same serializers. Timestamps, binary, MaxKey, MinKey, Decimal128, Integer, Long and Code get
	 * compact or alternative ones.
	 */
	public static SchemaPrefetcher createJsonWriterWithModeCompact(AppWindow window
			, JsonMode jsonMode) {
		JsonValueWriter jsonWriter = new JsonValueWriter();
		jsonWriter.setWindow(window);
		jsonWriter.register(List.class, new ListValueSerializer(jsonWriter));
		jsonWriter.register(Map.class, new MapSerializer(jsonWriter));
		jsonWriter.register(ObjectField.class, new ObjectFieldSerializer(jsonWriter));
		jsonWriter.register(DocumentRoot.class, new DocumentSerializer(jsonWriter));
		jsonWriter.register(ArrayField.class, new DocumentArraySerializer(jsonWriter));
		jsonWriter.register(ArrayDocument.class, new CollectionSerializer(jsonWriter, jsonMode));
		jsonWriter.register(DocumentEventListener.class, new DocumentEventSerializer(jsonWriter));

		jsonWriter.register(DBRef.class, new DbRefSerializer(jsonWriter));
		jsonWriter.register(BsonDbPointer.class, new DbRefSerializer(jsonWriter));

		jsonWriter.register(ObjectId.class, new ViewerFactory());
		jsonWriter.register(Pattern.class, new PatternSerializer());
		jsonWriter.register(BsonRegularExpression.class, new PatternSerializer());
		jsonWriter.register(Date.class, new ShellDateSerializer());
		jsonWriter.register(BSONTimestamp.class, new CompactTimestampSerializer());
		jsonWriter.register(BsonTimestamp.class, new CompactTimestampSerializer());
		jsonWriter.register(Binary.class, new CompactBinarySerializer());
		jsonWriter.register(byte[].class, new CompactBinarySerializer());
		jsonWriter.register(MaxKey.class, new CompactMaxKeySerializer());
		jsonWriter.register(MinKey.class, new CompactMinKeySerializer());
		jsonWriter.register(Symbol.class, new QuotedSymbolSerializer());
		jsonWriter.register(Decimal128.class, new CompactDecimal128Serializer());
		jsonWriter.register(Integer.class, new CompactIntegerSerializer());
		// LongSerializer puts the value inside Long("..."), so 42L is written Long("42").
		jsonWriter.register(Long.class, new LongSerializer());
		jsonWriter.register(String.class, new StringSerializer());
		jsonWriter.register(Code.class, new PlainCodeSerializer());
		jsonWriter.register(CodeWScope.class, new CodeWithScopeSerializer(jsonWriter));
		jsonWriter.register(CodeWithScope.class, new CodeWithScopeSerializer(jsonWriter));
		jsonWriter.register(Double.class, new PlainValueSerializer());
		jsonWriter.register(Float.class, new PlainValueSerializer());
		jsonWriter.register(Boolean.class, new PlainValueSerializer());
		jsonWriter.register(BsonUndefined.class, new UndefinedSerializer());
		return jsonWriter;
	}

	/**
	 * Creates a JSON writer with the legacy window
	 * 
	 * @param shouldBsonWrite whether integers use the integer serializer
	 * @return a JSON writer
	 */
	public static SchemaPrefetcher createLegacyJsonWriter(boolean shouldBsonWrite) {
		// Legacy flavour: the legacy window, the Legacy container serializers, and extended JSON
		// objects such as $oid, $timestamp and { "$maxKey" : 1 } for special BSON values.
		JsonValueWriter writer = new JsonValueWriter();
		writer.setWindow(AppWindows.legacyWindow());

		writer.register(Map.class, new LegacyMapSerializer(writer));
		writer.register(List.class, new ListSerializer(writer));

		writer.register(ObjectField.class, new DocumentElementSerializer(writer));
		writer.register(DocumentRoot.class, new LegacyDocumentSerializer(writer));
		writer.register(ArrayField.class, new LegacyArraySerializer(writer));
		writer.register(ArrayDocument.class, new LegacyCollectionSerializer(writer));

		writer.register(DocumentEventListener.class, new DocumentEventSerializer(writer));

		// Both reference types use the extended serializer in this writer, where the default
		// writer uses DbRefSerializer.
		writer.register(DBRef.class, new DbRefExtendedSerializer(writer));
		writer.register(BsonDbPointer.class, new DbRefExtendedSerializer(writer));

		// The prefix and suffix frame the id as { "$oid" : "..." }.
		writer.register(ObjectId.class, new WrappedValueSerializer("{ \"$oid\" : \"", "\" }"));
		writer.register(Pattern.class, new RegexExtendedSerializer());
		writer.register(BsonRegularExpression.class, new RegexExtendedSerializer());
		writer.register(Date.class, new DateWriter());
		// As TimestampExtendedJsonSerializer shows, the seconds and the increment appear as t and
		// i inside a $timestamp object.
		writer.register(BSONTimestamp.class, new TimestampExtendedJsonSerializer());
		writer.register(BsonTimestamp.class, new TimestampExtendedJsonSerializer());
		writer.register(Binary.class, new BinaryWriter());
		writer.register(byte[].class, new BinaryWriter());

		writer.register(MaxKey.class, new ConstantSerializer("{ \"$maxKey\" : 1 }"));
		writer.register(MinKey.class, new ConstantSerializer("{ \"$minKey\" : 1 }"));
		// Symbols take EscapedStringSerializer, which writes them like ordinary escaped strings in
		// double quotes.
		writer.register(Symbol.class, new EscapedStringSerializer());
		writer.register(Decimal128.class, new WrappedValueSerializer("{ \"$numberDecimal\" : \"", "\" }"));
		// Longs use LongAsNumberSerializer, not the Long("...") form of LongSerializer.
		writer.register(Long.class, new LongAsNumberSerializer());
		writer.register(String.class, new StringSerializer());
		writer.register(Code.class, new CodeExtendedSerializer());
		writer.register(CodeWScope.class, new LegacyCodeWithScopeSerializer(writer));
		writer.register(CodeWithScope.class, new LegacyCodeWithScopeSerializer(writer));

		// The flag changes only the Integer registration; every other type is registered the same
		// either way.
		if (shouldBsonWrite) {
			writer.register(Integer.class, new IntegerSerializer());
		} else {
			writer.register(Integer.class, new PlainValueSerializer());
		}
		writer.register(Double.class, new PlainValueSerializer());
		writer.register(Float.class, new PlainValueSerializer());
		writer.register(Boolean.class, new PlainValueSerializer());
		writer.register(BsonUndefined.class, new UndefinedPlainSerializer());

		return writer;
	}

	/**
	 * Creates a JSON writer with the default window that writes integers and
	 * longs as plain values
	 * 
	 * @return a JsonWriter
	 */
	public static SchemaPrefetcher createRelaxedJsonWriter() {
		// Same as the default writer except Integer and Long are plain values, Decimal128 uses
		// {"$numberDecimal"} and CollectionSerializer takes no mode.
		JsonValueWriter jsonWriter = new JsonValueWriter();
		// The window is fixed to the default one; unlike createJsonWriterWithMode, there is no
		// window parameter.
		jsonWriter.setWindow(AppWindows.defaultWindow());
		jsonWriter.register(List.class, new ListValueSerializer(jsonWriter));
		jsonWriter.register(ObjectField.class, new ObjectFieldSerializer(jsonWriter));
		jsonWriter.register(Map.class, new MapSerializer(jsonWriter));
		jsonWriter.register(DocumentRoot.class, new DocumentSerializer(jsonWriter));
		jsonWriter.register(ArrayField.class, new DocumentArraySerializer(jsonWriter));
		jsonWriter.register(ArrayDocument.class, new CollectionSerializer(jsonWriter));
		jsonWriter.register(DocumentEventListener.class, new DocumentEventSerializer(jsonWriter));

		jsonWriter.register(DBRef.class, new DbRefSerializer(jsonWriter));
		jsonWriter.register(BsonDbPointer.class, new DbRefSerializer(jsonWriter));

		jsonWriter.register(ObjectId.class, new ViewerFactory());
		jsonWriter.register(Pattern.class, new PatternSerializer());
		jsonWriter.register(BsonRegularExpression.class, new PatternSerializer());
		jsonWriter.register(Date.class, new ShellDateSerializer());
		jsonWriter.register(BSONTimestamp.class, new BsonTimestampSerializer());
		jsonWriter.register(BsonTimestamp.class, new BsonTimestampSerializer());
		jsonWriter.register(Binary.class, new BinDataSerializer());
		jsonWriter.register(byte[].class, new BinDataSerializer());

		jsonWriter.register(MaxKey.class, new MaxKeySerializer());
		jsonWriter.register(MinKey.class, new ConstantSerializer("MinKey"));
		jsonWriter.register(Symbol.class, new QuotedSymbolSerializer());
		// This wrapper matches the Decimal128 form of the legacy and shell writers.
		jsonWriter.register(Decimal128.class, new WrappedValueSerializer("{ \"$numberDecimal\" : \"", "\" }"));
		// Integer and Long share PlainValueSerializer with Double, Float and Boolean here.
		jsonWriter.register(Integer.class, new PlainValueSerializer());
		jsonWriter.register(Long.class, new PlainValueSerializer());
		jsonWriter.register(String.class, new StringSerializer());
		jsonWriter.register(Code.class, new CodeSerializer());

		jsonWriter.register(CodeWScope.class, new CodeWithScopeSerializer(jsonWriter));
		jsonWriter.register(CodeWithScope.class, new CodeWithScopeSerializer(jsonWriter));
		jsonWriter.register(Double.class, new PlainValueSerializer());
		jsonWriter.register(Float.class, new PlainValueSerializer());
		jsonWriter.register(Boolean.class, new PlainValueSerializer());
		jsonWriter.register(BsonUndefined.class, new UndefinedSerializer());
		return jsonWriter;
	}

	/**
	 * Creates a JSON writer with the default window that writes dates,
	 * timestamps and symbols in quotes and undefined values as null
	 * 
	 * @return a JsonWriter
	 */
	public static SchemaPrefetcher createQuotedJsonWriter() {
		// Uses the default window and the current container serializers. It differs from the
		// default writer mostly in its scalar forms, mixing extended forms (the $maxKey and
		// $minKey objects, regex and code) with quote-framed formats for dates, timestamps and
		// symbols.
		JsonValueWriter jsonWriter = new JsonValueWriter();
		jsonWriter.setWindow(AppWindows.defaultWindow());
		jsonWriter.register(List.class, new ListValueSerializer(jsonWriter));
		jsonWriter.register(ObjectField.class, new ObjectFieldSerializer(jsonWriter));
		jsonWriter.register(Map.class, new MapSerializer(jsonWriter));
		jsonWriter.register(DocumentRoot.class, new DocumentSerializer(jsonWriter));
		jsonWriter.register(ArrayField.class, new DocumentArraySerializer(jsonWriter));
		jsonWriter.register(ArrayDocument.class, new CollectionSerializer(jsonWriter));
		jsonWriter.register(DocumentEventListener.class, new DocumentEventSerializer(jsonWriter));

		// DBRef uses the extended serializer but BsonDbPointer keeps DbRefSerializer, so the two
		// reference types are written by different classes in this writer.
		jsonWriter.register(DBRef.class, new DbRefExtendedSerializer(jsonWriter));
		jsonWriter.register(BsonDbPointer.class, new DbRefSerializer(jsonWriter));

		// ObjectId is handed to StringSerializer, the same serializer registered for String.
		jsonWriter.register(ObjectId.class, new StringSerializer());
		jsonWriter.register(Pattern.class, new RegexExtendedSerializer());
		jsonWriter.register(BsonRegularExpression.class, new RegexExtendedSerializer());
		// DateTimeFormat.of gets a double quote twice, which per this method's contract puts dates
		// in quotes.
		jsonWriter.register(Date.class, new ShellDateSerializer(DateTimeFormat.of("\"", "\"")));
		// One TimestampFormat.quoted() instance is shared by both timestamp serializers;
		// BsonTimestampSerializer puts its prefix and suffix around the date or the seconds,
		// increment text.
		TimestampFormat timestampFormat = TimestampFormat.quoted();
		jsonWriter.register(BSONTimestamp.class, new BsonTimestampSerializer(timestampFormat));
		jsonWriter.register(BsonTimestamp.class, new BsonTimestampSerializer(timestampFormat));

		jsonWriter.register(Binary.class, new QuotedBinarySerializer());
		jsonWriter.register(byte[].class, new QuotedBinarySerializer());

		jsonWriter.register(MaxKey.class, new ConstantSerializer("{ \"$maxKey\" : 1 }"));
		jsonWriter.register(MinKey.class, new ConstantSerializer("{ \"$minKey\" : 1 }"));
		// SymbolFormat.of with two double quotes replaces SymbolFormat.defaults(), which the other
		// writers using QuotedSymbolSerializer get through its no-argument constructor.
		jsonWriter.register(Symbol.class, new QuotedSymbolSerializer(SymbolFormat.of("\"", "\"")));
		// Decimal128 goes through EscapedStringSerializer, so its toString text is escaped and
		// wrapped in double quotes.
		jsonWriter.register(Decimal128.class, new EscapedStringSerializer());
		jsonWriter.register(Integer.class, new PlainValueSerializer());
		jsonWriter.register(Long.class, new PlainValueSerializer());
		jsonWriter.register(String.class, new StringSerializer());
		jsonWriter.register(Code.class, new CodeExtendedSerializer());
		jsonWriter.register(CodeWScope.class, new LegacyCodeWithScopeSerializer(jsonWriter));
		jsonWriter.register(CodeWithScope.class, new LegacyCodeWithScopeSerializer(jsonWriter));

		// This is the only writer that registers DoubleSerializer; Float stays with
		// PlainValueSerializer.
		jsonWriter.register(Double.class, new DoubleSerializer());
		jsonWriter.register(Float.class, new PlainValueSerializer());
		jsonWriter.register(Boolean.class, new PlainValueSerializer());
		// UndefinedMode.NULL is passed only here; the other writers use the no-argument
		// UndefinedSerializer or UndefinedPlainSerializer.
		jsonWriter.register(BsonUndefined.class, new UndefinedSerializer(UndefinedMode.NULL));
		return jsonWriter;
	}

	/**
	 * Creates a JSON writer with the legacy window for maps, lists and
	 * document nodes
	 * 
	 * @return a JsonWriter
	 */
	public static SchemaPrefetcher createStrictJsonWriter() {
		// Uses the same scalar serializers as createJsonWriterWithMode, type for type. Only the
		// legacy window and the container serializers differ, and there is no mode parameter.
		JsonValueWriter jsonWriter = new JsonValueWriter();
		jsonWriter.setWindow(AppWindows.legacyWindow());
		jsonWriter.register(Map.class, new LegacyMapSerializer(jsonWriter));
		jsonWriter.register(List.class, new ListSerializer(jsonWriter));
		jsonWriter.register(ObjectField.class, new DocumentElementSerializer(jsonWriter));
		jsonWriter.register(DocumentRoot.class, new LegacyDocumentSerializer(jsonWriter));
		jsonWriter.register(ArrayField.class, new LegacyArraySerializer(jsonWriter));
		jsonWriter.register(ArrayDocument.class, new LegacyCollectionSerializer(jsonWriter));
		jsonWriter.register(DocumentEventListener.class, new DocumentEventSerializer(jsonWriter));

		jsonWriter.register(DBRef.class, new DbRefSerializer(jsonWriter));
		jsonWriter.register(BsonDbPointer.class, new DbRefSerializer(jsonWriter));

		jsonWriter.register(ObjectId.class, new ViewerFactory());
		jsonWriter.register(Pattern.class, new PatternSerializer());
		jsonWriter.register(BsonRegularExpression.class, new PatternSerializer());
		jsonWriter.register(Date.class, new ShellDateSerializer());
		jsonWriter.register(BSONTimestamp.class, new BsonTimestampSerializer());
		jsonWriter.register(BsonTimestamp.class, new BsonTimestampSerializer());
		jsonWriter.register(Binary.class, new BinDataSerializer());
		jsonWriter.register(byte[].class, new BinDataSerializer());

		jsonWriter.register(MaxKey.class, new MaxKeySerializer());
		jsonWriter.register(MinKey.class, new ConstantSerializer("MinKey"));
		jsonWriter.register(Symbol.class, new QuotedSymbolSerializer());
		jsonWriter.register(Decimal128.class, new Decimal128Serializer());
		jsonWriter.register(Integer.class, new WrappedValueSerializer("NumberInt(", ")"));
		jsonWriter.register(Long.class, new PlainLongSerializer());
		jsonWriter.register(String.class, new StringSerializer());
		jsonWriter.register(Code.class, new CodeSerializer());
		jsonWriter.register(CodeWScope.class, new CodeWithScopeSerializer(jsonWriter));
		jsonWriter.register(CodeWithScope.class, new CodeWithScopeSerializer(jsonWriter));
		jsonWriter.register(Double.class, new PlainValueSerializer());
		jsonWriter.register(Float.class, new PlainValueSerializer());
		jsonWriter.register(Boolean.class, new PlainValueSerializer());
		jsonWriter.register(BsonUndefined.class, new UndefinedSerializer());
		return jsonWriter;
	}

	/**
	 * Create a shell JSON formatter with the legacy window.
	 * 
	 * @return Shell JSON formatter
	 */
	public static SchemaPrefetcher createLegacyShellJsonWriter() {
		// Shell writer: legacy window, but maps use MapSerializer and collections use
		// CollectionSerializer without a mode.
		JsonValueWriter writer = new JsonValueWriter();
		// Shares the legacy writer's serializers for references, ObjectId, regex, dates,
		// timestamps, MaxKey, MinKey, Decimal128, Long and undefined. It takes BinDataSerializer,
		// QuotedSymbolSerializer, PlainCodeSerializer and CodeWithScopeSerializer instead. It also
		// registers IntegerSerializer unconditionally, where createLegacyJsonWriter does so only
		// when shouldBsonWrite is true.
		writer.setWindow(AppWindows.legacyWindow());

		writer.register(Map.class, new MapSerializer(writer));
		writer.register(List.class, new ListSerializer(writer));
		
		writer.register(ObjectField.class, new DocumentElementSerializer(writer));
		writer.register(DocumentRoot.class, new LegacyDocumentSerializer(writer));
		writer.register(ArrayField.class, new LegacyArraySerializer(writer));
		writer.register(ArrayDocument.class, new CollectionSerializer(writer));

		writer.register(DocumentEventListener.class, new DocumentEventSerializer(writer));

		writer.register(DBRef.class, new DbRefExtendedSerializer(writer));
		writer.register(BsonDbPointer.class, new DbRefExtendedSerializer(writer));

		writer.register(ObjectId.class, new WrappedValueSerializer("{ \"$oid\" : \"", "\" }"));
		writer.register(Pattern.class, new RegexExtendedSerializer());
		writer.register(BsonRegularExpression.class, new RegexExtendedSerializer());
		writer.register(Date.class, new DateWriter());
		writer.register(BSONTimestamp.class, new TimestampExtendedJsonSerializer());
		writer.register(BsonTimestamp.class, new TimestampExtendedJsonSerializer());
		writer.register(Binary.class, new BinDataSerializer());
		writer.register(byte[].class, new BinDataSerializer());

		writer.register(MaxKey.class, new ConstantSerializer("{ \"$maxKey\" : 1 }"));
		writer.register(MinKey.class, new ConstantSerializer("{ \"$minKey\" : 1 }"));
		writer.register(Symbol.class, new QuotedSymbolSerializer());
		writer.register(Decimal128.class, new WrappedValueSerializer("{ \"$numberDecimal\" : \"", "\" }"));
		writer.register(Long.class, new LongAsNumberSerializer());
		writer.register(String.class, new StringSerializer());
		writer.register(Code.class, new PlainCodeSerializer());
		writer.register(CodeWScope.class, new CodeWithScopeSerializer(writer));
		writer.register(CodeWithScope.class, new CodeWithScopeSerializer(writer));
		writer.register(Integer.class, new IntegerSerializer());
		writer.register(Double.class, new PlainValueSerializer());
		writer.register(Float.class, new PlainValueSerializer());
		writer.register(Boolean.class, new PlainValueSerializer());
		writer.register(BsonUndefined.class, new UndefinedPlainSerializer());

		return writer;
	}

}
