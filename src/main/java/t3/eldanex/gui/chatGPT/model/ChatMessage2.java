/*
 * Holds one conversation message and turns it into a plain map and back for saving. New messages
 * come from the public constructor, which marks them formatted and stamps the current time. Saved
 * messages come back through fromMap, which uses the private constructor so the stored flag and
 * time are kept. Only the text can change after creation, and it is never null.
 */
package t3.eldanex.gui.chatGPT.model;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One message of an AI helper conversation: its text, whether the user wrote it, whether its text
 * is markdown to render (every message since conversation state version 3), and when it was
 * written. Saved with the conversation as a map.
 */
public final class ChatMessage2 {

	/**
	 * Formats in the system's default zone, so the same saved timestamp can show different times
	 * on machines in different zones.
	 */
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm").withZone(ZoneId.systemDefault());

	/**
	 * The only mutable field; setText keeps the same never-null rule as the constructor.
	 */
	private String text;
	private final boolean userMessage;
	private final boolean formatted;
	private final long timestamp;

	/** A new message (formatted, written now). */
	public ChatMessage2(String text, boolean userMessage) {
		this(text, userMessage, true, System.currentTimeMillis());
	}

	private ChatMessage2(String text, boolean userMessage, boolean formatted, long timestamp) {
		// Null becomes "", so getText, toMap and the header never see null.
		this.text = text == null ? "" : text;
		this.userMessage = userMessage;
		this.formatted = formatted;
		this.timestamp = timestamp;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public boolean isUserMessage() {
		return userMessage;
	}

	/** False for messages saved before answers were rendered as markdown. */
	public boolean isFormatted() {
		return formatted;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/** The bubble header: who wrote the message and at what time. */
	public String getHeaderText() {
		// Example: a user message stamped at 14:05 local time gives "You · 14:05", and an answer
		// at the same time gives "AI Helper · 14:05".
		return (userMessage ? "You" : "AI Helper") + " \u00b7 " + TIME.format(Instant.ofEpochMilli(timestamp));
	}

	public Map<String, Object> toMap() {
		// The keys here must match the ones fromMap reads; renaming one makes saved conversations
		// load with defaults.
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("text", text);
		map.put("userMessage", userMessage);
		map.put("formatted", formatted);
		map.put("timestamp", timestamp);
		return map;
	}

	/** Reads {@link #toMap()}; a message saved without the formatted flag counts as unformatted. */
	public static ChatMessage2 fromMap(Map<String, Object> map) {
		Object text = map.get("text");
		return new ChatMessage2(text == null ? "" : String.valueOf(text), bool(map.get("userMessage")),
				bool(map.get("formatted")), number(map.get("timestamp")));
	}

	private static boolean bool(Object value) {
		// A stored Boolean is used as is. Anything else counts only if its string form is "true"
		// in any case, so "TRUE" gives true, while "yes", a missing key and null give false.
		return value instanceof Boolean b ? b : value != null && Boolean.parseBoolean(String.valueOf(value));
	}

	/**
	 * Accepts any Number (a Double is truncated) or a numeric string. Null or text that is not a
	 * whole number gives 0, the epoch start, which the header then shows as that instant's local
	 * time.
	 */
	private static long number(Object value) {
		if (value instanceof Number n) {
			return n.longValue();
		}
		try {
			return value == null ? 0L : Long.parseLong(String.valueOf(value));
		} catch (NumberFormatException e) {
			return 0L;
		}
	}
}
