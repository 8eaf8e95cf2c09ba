package t3.utils.serial.bson;

import app.utils.DumpOption;

/**
 * Serializer for Long values.
 *
 * <p>Examples:</p>
 * <pre>
 * {@code
 *      A 64-bit long
 *      Long("297240689038812")
 * }
 * </pre>
 *
 */
class LongSerializer extends BsonValueSerializer {

    /**
     * Writes the long as a quoted string inside Long(...), so the digits stay exact for readers
     * that parse JSON numbers as doubles.
     */
    @Override
    public void write(Object value, StringBuilder out, DumpOption hint) {

        append( out, "Long(\"");
        append(out, value.toString());
        append( out, "\")");
    }
}
