/*
 * Holds one shared Jackson ObjectMapper and a pretty-printing writer built from it. Changing the
 * mapper's configuration affects every caller of getMapper.
 */
package app.mongo.query;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

public final class JsonSupport {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final ObjectWriter PRETTY_WRITER = MAPPER.writerWithDefaultPrettyPrinter();

    private JsonSupport() {
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    public static ObjectWriter getPrettyWriter() {
        return PRETTY_WRITER;
    }
}
