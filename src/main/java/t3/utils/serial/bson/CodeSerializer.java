package t3.utils.serial.bson;

import org.bson.types.Code;

import app.utils.DumpOption;

/**
 * Writes the source of Code in a Mongo Document as it is.
 *
 * <p>Examples:</p>
 * <pre>
 * {@code
 *      function(){ return true; }
 * }
 * </pre>
 *
 */
class CodeSerializer extends BsonValueSerializer {

    /**
     * The code text is appended unescaped and unquoted, so output may not be valid JSON.
     */
    @Override
    public void write(Object value, StringBuilder out, DumpOption hint) {

        Code code = (Code) value;
        append(out, code.getCode());
    }
}
