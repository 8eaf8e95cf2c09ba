package t3.history.store.sqlite.pool;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import app.utils.AppPaths;

/**
 * One collection-history SQLite file. The history files live in the {@code history} folder of the
 * user's program folder ({@link AppPaths}); the folder is fixed when this class loads. Files are
 * handed out by {@link DatabaseRegistry}, which keeps two users off the same file.
 */
public class DatabaseFile {

	/** The folder holding the history files (and the main file {@code c.db}). */
	public static final Path DIRECTORY = AppPaths.resolve("history");

	/** Same as {@link #DIRECTORY}. */
	public static final Path historyPath = DIRECTORY;

	private static final String DRIVER = "org.sqlite.JDBC";

	private final Path path;

	DatabaseFile(Path path) {
		this.path = path;
	}

	/** The file's location. */
	public Path getPath() {
		return path;
	}

	/**
	 * Opens a new connection to the file (creating the file and its folder when missing). The
	 * connection has auto-commit off: the caller commits each unit of work and closes the
	 * connection. Files created through it use full auto-vacuum, so purges shrink them.
	 */
	public Connection getConnection() throws SQLException {
		try {
			Path parent = path.toAbsolutePath().getParent();
			if (parent != null) {
				Files.createDirectories(parent);
			}
		} catch (IOException e) {
			throw new SQLException("Cannot create the folder of " + path, e);
		}
		try {
			Class.forName(DRIVER);
		} catch (ClassNotFoundException e) {
			throw new SQLException("SQLite driver not found", e);
		}
		// Full auto-vacuum (taking effect in files created here) gives deleted rows' pages back to
		// the file system at each commit, so purging history makes the folder smaller.
		// It must be set before the file's first table; in older files it does nothing.
		Connection connection = DriverManager.getConnection("jdbc:sqlite:" + path.toAbsolutePath());
		try (Statement statement = connection.createStatement()) {
			statement.execute("PRAGMA auto_vacuum = FULL");
		} catch (SQLException e) {
			connection.close();
			throw e;
		}
		connection.setAutoCommit(false);
		return connection;
	}

	@Override
	public String toString() {
		return path.toString();
	}
}
