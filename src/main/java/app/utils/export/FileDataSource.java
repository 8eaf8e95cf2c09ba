/*
 * File-backed DataSource: each openReader call opens a new stream on the path and wraps it through
 * DateFormatter.newReader, and length2 reports the file size in bytes.
 */
package app.utils.export;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import app.utils.Platform2;
import app.utils.DateFormatter;

public class FileDataSource implements DataSource
{
    private final String filePath;

    public FileDataSource( String filePath )
    {
        this.filePath = filePath;
    }

    @Override
    public Reader openReader() throws IOException
    {
        // Windows opens through NIO Files, other systems through FileInputStream; the caller
        // closes the returned reader.
        if ( Platform2.isWindows() )
            return DateFormatter.newReader( Files.newInputStream( Path.of( filePath ), StandardOpenOption.READ ), false );
        else
            return DateFormatter.newReader( new FileInputStream( filePath ), false );
    }

    @Override
    public long length2()
    {
        // File.length returns 0 when the file does not exist.
        return new File( filePath ).length();
    }
}
