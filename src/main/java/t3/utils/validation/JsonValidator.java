/*
 * Validates text as a single JSON document in one of two ways. Strict mode parses with Jackson,
 * refuses trailing tokens and then requires an object at the root. Shell mode decodes with the
 * BSON JsonReader and DocumentCodec, which accept the extended shell forms. Either way a failure
 * becomes a JsonValidationException, and error() turns its offset into a line and column.
 */
package t3.utils.validation;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.BsonType;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.json.JsonReader;
import org.bson.json.JsonParseException;

import com.fasterxml.jackson.core.JsonLocation;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Checks that text is one JSON document. Strict mode takes plain JSON only; otherwise the shell's
 * forms (ObjectId("..."), ISODate("..."), NumberLong(..), unquoted keys) are accepted too.
 */
public class JsonValidator {
	/**
	 * Pulls a numeric position out of a BSON parse message; for example, "... Position: 17" gives
	 * 17.
	 */
	private static final Pattern POSITION = Pattern.compile("Position: (\\d+)");

	/**
	 * FAIL_ON_TRAILING_TOKENS makes text such as {"a":1} {"b":2} fail instead of reading only the
	 * first value.
	 */
	private final ObjectMapper mapper = new ObjectMapper().enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS);

	public void validateJson(String text, boolean strict) throws JsonValidationException {
		if (strict) {
			validateStrict(text);
		} else {
			validateShell(text);
		}
	}

	private void validateStrict(String text) throws JsonValidationException {
		JsonNode node;
		try {
			node = mapper.readTree(text);
		} catch (JsonProcessingException e) {
			JsonLocation location = e.getLocation();
			// A missing location or a negative character offset falls back to 0; the long offset
			// is cast to int.
			int offset = location == null ? 0 : (int) Math.max(0, location.getCharOffset());
			throw error(e.getOriginalMessage(), text, offset);
		} catch (IOException e) {
			// Other I/O failures carry no position, so the error points at the start of the text.
			throw error(e.getMessage(), text, 0);
		}
		// Non-object roots such as [1] or 42, and a null result, end here at offset 0.
		if (node == null || !node.isObject()) {
			throw error("Text is not a JSON document", text, 0);
		}
	}

	private void validateShell(String text) throws JsonValidationException {
		// The reader counts the characters the parser read, so an error that names no position is
		// placed where the parser stopped.
		int[] read = { 0 };
		Reader counting = new FilterReader(new StringReader(text)) {
			@Override
			public int read() throws IOException {
				int c = super.read();
				// End of stream (-1) is not counted.
				read[0] += c < 0 ? 0 : 1;
				return c;
			}
		};
		try {
			JsonReader reader = new JsonReader(counting);
			// Decodes the first document; this fails unless the text starts with one.
			new DocumentCodec().decode(reader, DecoderContext.builder().build());
			// Several documents one after another are each read, as the insert reads them; anything
			// else after a document is refused.
			while (reader.readBsonType() != BsonType.END_OF_DOCUMENT) {
				if (reader.getCurrentBsonType() != BsonType.DOCUMENT) {
					// Points at the last character read, one less than the count: after 20
					// characters read, the offset is 19.
					throw error("Text holds content after the JSON document", text, Math.max(0, read[0] - 1));
				}
				new DocumentCodec().decode(reader, DecoderContext.builder().build());
			}
		} catch (JsonParseException e) {
			Matcher m = POSITION.matcher(String.valueOf(e.getMessage()));
			// A position in the message wins. Otherwise the last character read is used, and
			// Math.max keeps the offset at 0 when nothing was read.
			int offset = m.find() ? Integer.parseInt(m.group(1)) : Math.max(0, read[0] - 1);
			throw error(e.getMessage(), text, offset);
		} catch (RuntimeException e) {
			throw error(e.getMessage(), text, 0);
		}
	}

	private static JsonValidationException error(String message, String text, int offset) {
		int at = Math.min(offset, text == null ? 0 : text.length());
		int line = 1;
		int column = 1;
		for (int i = 0; i < at; i++) {
			if (text.charAt(i) == '\n') {
				line++;
				column = 1;
			} else {
				column++;
			}
		}
		return new JsonValidationException(message, line, column, at);
	}
}
