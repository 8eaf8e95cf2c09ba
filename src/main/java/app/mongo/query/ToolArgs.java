/*
 * Static helpers for tool handlers. They parse tool arguments, resolve an open connection, build
 * error results, read numeric stats and format byte sizes. Bad input is reported as an
 * IllegalArgumentException whose message names the rejected value.
 */
package app.mongo.query;

import io.modelcontextprotocol.spec.McpSchema;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import org.bson.Document;

import app.mcp.connection.ConnectionService;
import app.utils.connman.Connection2;

public class ToolArgs {
    private static final String[] SIZE_UNITS = {"TB", "GB", "MB", "KB"};

    private ToolArgs() {
    }

    public static UUID parseConnectionId(String connectionId) {
        // Null or blank input is rejected before parsing, and a malformed string is rethrown with
        // the value in the message.
        if (connectionId == null || connectionId.isBlank()) {
            throw new IllegalArgumentException("connectionId is required");
        }
        try {
            return UUID.fromString(connectionId);
        } catch (IllegalArgumentException unused) {
            throw new IllegalArgumentException("Invalid connectionId format: " + connectionId);
        }
    }

    public static McpSchema.CallToolResult errorResult(String message) {
        // The text is prefixed with "Error: " and the result is flagged as an error.
        return new McpSchema.CallToolResult(List.of(new McpSchema.TextContent("Error: " + message)), true);
    }

    public static Integer toInteger(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }
        // Other numbers are narrowed with intValue, so 2.9 becomes 2. Anything else is parsed from
        // its string form, so "12.5" fails.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(value.toString());
        } catch (NumberFormatException unused) {
            throw new IllegalArgumentException("Must be a number, got: " + value);
        }
    }

    public static Boolean toBoolean(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Strings are parsed without regard to case, so TRUE gives true and yes gives false.
            // Any other non-null type gives false.
            return Boolean.parseBoolean((String) value);
        }
        return false;
    }

    public static Connection2 requireConnection(ConnectionService connectionService, String connectionId) {
        // An id that fails to parse throws before the lookup. A connection that is found but not
        // connected is rejected the same way as a missing one.
        Optional connection = connectionService.findOpenConnection(parseConnectionId(connectionId));
        if (connection.isEmpty() || !((Connection2) connection.get()).isConnected()) {
            throw new IllegalArgumentException("Connection not found or not connected: " + connectionId);
        }
        return (Connection2) connection.get();
    }

    public static Document parseJsonArgument(String value, String fieldName) {
        // Null or blank input yields an empty Document. Any parse failure is rethrown with the
        // field name and the parser's message.
        if (value == null || value.isBlank()) {
            return new Document();
        }
        try {
            return Document.parse(value);
        } catch (Exception e) {
            throw new IllegalArgumentException(String.format("Invalid JSON for %s: %s", fieldName, e.getMessage()));
        }
    }

    public static long getLongField(Document document, String name) {
        Object value = document.get(name);
        // A missing or non-numeric field reads as 0, the same as a stored zero.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return 0;
    }

    public static long getStatLong(dbdoc.utils.document.DocumentRoot stats, String key) {
        dbdoc.utils.document.DocumentEventListener field = stats.getEntry(key);
        // A missing entry or a non-numeric value also reads as 0.
        if (field == null) {
            return 0;
        }
        Object value = field.getValue();
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return 0;
    }

    public static String formatBytes(long bytes) {
        for (int i = 0; i < SIZE_UNITS.length; i++) {
            // Units are tried from largest to smallest, with thresholds of 2^40, 2^30, 2^20 and
            // 2^10. Example: 1536 is below the first three thresholds and at least 1024, giving
            // 1.50 KB. Values under 1024, including negatives, print as whole bytes.
            long threshold = 1L << (40 - i * 10);
            if (bytes >= threshold) {
                return String.format(Locale.US, "%.2f %s", Double.valueOf((double) bytes / threshold), SIZE_UNITS[i]);
            }
        }
        return bytes + " B";
    }
}
