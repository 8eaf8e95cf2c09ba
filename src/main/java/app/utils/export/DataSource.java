package app.utils.export;

import java.io.IOException;
import java.io.Reader;

/**
 * Something an import reads its text from: a reader over the data and the data's length.
 */
public interface DataSource
{
    /** Opens a new reader over the data; the caller closes it. */
    Reader openReader() throws IOException;

    /** The length of the data in bytes, 0 when it is not known. */
    long length2();
}
