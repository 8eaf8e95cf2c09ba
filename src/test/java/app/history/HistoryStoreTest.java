/*
 * Exercises the collection-history store's start jobs against real SQLite files in
 * DatabaseFile.DIRECTORY, and each test begins with that folder empty. Old-format files are
 * written with plain JDBC and read back through query and columns, while current-format files are
 * written through the store's own DAOs in writeFile. Each test sets its preferences with
 * loadFromMap before the job runs. The test waits for DatabaseUpgrader through its returned future
 * and for HistoryCleaner by joining its named thread, so the files are read only after the job has
 * ended.
 */
package app.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.history.action.ActionId;
import app.history.store.model.action.Action2;
import app.history.store.model.action.ActionDataType;
import app.store.sqlite.ActionDao;
import app.store.sqlite.ChildStore;
import app.store.sqlite.CollectionDao;
import app.store.sqlite.CollectionEntry;
import app.utils.AppPaths;
import t3.history.store.entity.HistoryRecord;
import t3.history.store.sqlite.pool.DatabaseFile;
import t3.history.store.sqlite.pool.DatabaseRegistry;
import t3.utils.gui.proxy.SizeRetentionPolicy;
import t3.utils.store.AppPreferences;

/** The collection-history store's start jobs: upgrading old files to schema version 1, cleanup by date and by size, and the size-limit rule. */
class HistoryStoreTest {

	private static final Path DIR = DatabaseFile.DIRECTORY;

	@BeforeEach
	void emptyHistoryFolder() throws Exception {
		// Deleting and recreating the folder keeps files from an earlier test from being upgraded
		// or counted toward the size limit.
		FileUtils.deleteDirectory(DIR.toFile());
		Files.createDirectories(DIR);
	}

	/** Writes a history file as versions before schema 1 did: no data_type, document_id_typed, operation, document_count. */
	private static void writeOldFile(String name) throws SQLException {
		// Plain JDBC keeps the pre-version-1 layout; the mapping row ties collection orders to
		// table ab and its summary table ab_summary.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + DIR.resolve(name)); Statement s = c.createStatement()) {
			s.execute("CREATE TABLE collection_name_mapping (collection_name TEXT, collection_id TEXT, collection_summary_id TEXT)");
			s.execute("INSERT INTO collection_name_mapping VALUES ('orders', 'ab', 'ab_summary')");
			s.execute("CREATE TABLE ab (action_id INTEGER, document_id BLOB, time TEXT, data BLOB)");
			// One existing row lets the upgrade test check that data_type is filled in for old
			// rows, not only added as a column.
			s.execute("INSERT INTO ab VALUES (1, x'01', '2024-01-01T10:00', x'02')");
			s.execute("CREATE TABLE ab_summary (action_id INTEGER, time TEXT)");
		}
	}

	private static List<String> query(String file, String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + DIR.resolve(file));
				var rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				rows.add(rs.getString(1));
			}
		}
		return rows;
	}

	private static List<String> columns(String file, String table) throws SQLException {
		return query(file, "SELECT name FROM pragma_table_info('" + table + "')");
	}

	@Test
	void upgradeAddsNewColumnsOnceAndSkipsMainFile() throws Exception {
		// Version 0 is what makes startUpgrade run the schema-1 upgrade.
		AppPreferences.getInstance().loadFromMap(Map.of("databaseVersion", 0));
		writeOldFile("orders.db");
		writeOldFile("music.db");
		writeOldFile("c.db");

		new DatabaseUpgrader().startUpgrade().get(30, TimeUnit.SECONDS);

		for (String file : List.of("orders.db", "music.db")) {
			assertTrue(columns(file, "ab").containsAll(List.of("data_type", "document_id_typed")), file);
			// The BSON type id is compared as text because query reads column 1 with getString.
			assertEquals(List.of(String.valueOf(ActionDataType.BSON.getTypeId())), query(file, "SELECT data_type FROM ab"));
			assertTrue(columns(file, "ab_summary").containsAll(List.of("operation", "document_count")), file);
		}
		// c.db must keep exactly its four original columns in order, so a file of that name is
		// left untouched.
		assertEquals(List.of("action_id", "document_id", "time", "data"), columns("c.db", "ab"));
		assertEquals(1, AppPreferences.getInstance().getDatabaseVersion());
		// The version must also be written to preferences.json, so the next start reads 1.
		assertTrue(Files.readString(AppPaths.resolve("preferences.json")).contains("\"databaseVersion\": 1"));

		// At version 1 the upgrade does not run again.
		writeOldFile("later.db");
		// later.db is written after the version reached 1, so its unchanged columns show the
		// second run did nothing.
		new DatabaseUpgrader().startUpgrade().get(30, TimeUnit.SECONDS);
		assertEquals(List.of("action_id", "document_id", "time", "data"), columns("later.db", "ab"));
	}

	@Test
	void aFailedUpgradeLeavesTheVersionForTheNextStart() throws Exception {
		AppPreferences.getInstance().loadFromMap(Map.of("databaseVersion", 0));
		// SQLite cannot open this text as a database, so the upgrade fails; the version must stay
		// 0 so the next start tries again.
		Files.writeString(DIR.resolve("broken.db"), "not a database, but long enough to be read as one's header");
		new DatabaseUpgrader().startUpgrade().get(30, TimeUnit.SECONDS);
		assertEquals(0, AppPreferences.getInstance().getDatabaseVersion());
	}

	/** Writes a current history file with one collection whose actions ran at the given times, each with a data blob of the given size. */
	private static CollectionEntry writeFile(String name, int dataBytes, LocalDateTime... times) throws SQLException {
		String path = DIR.resolve(name).toString();
		CollectionEntry entry;
		// The file is opened through DatabaseRegistry and released in finally, so the cleaner can
		// open it later; the work is committed explicitly.
		try (Connection conn = DatabaseRegistry.lookup(path).orElseThrow().getConnection()) {
			CollectionDao collections = new CollectionDao(() -> conn);
			collections.createTable();
			collections.insert("orders");
			entry = (CollectionEntry) collections.listAll().iterator().next();
			new ActionDao(() -> conn).createTable(entry.getCollectionId());
			ChildStore summaries = new ChildStore(() -> conn);
			summaries.createTable(entry.getSummaryId());
			List<Action2> actions = new ArrayList<>();
			for (int i = 0; i < times.length; i++) {
				// Action ids run from 1 up to times.length in argument order, so the tests name
				// survivors by id, e.g. 3 and 4 out of four.
				ActionId id = ActionId.fromValue(i + 1);
				actions.add(new Action2(id, new byte[] { (byte) i }, times[i], new byte[dataBytes]));
				summaries.insert(entry.getSummaryId(), new HistoryRecord(id, times[i], "update", 1));
			}
			new ActionDao(() -> conn).insertAll(entry.getCollectionId(), actions);
			conn.commit();
		} finally {
			DatabaseRegistry.release(path);
		}
		return entry;
	}

	/** Runs the cleaner as the start sequence does and waits for its thread. */
	private static void runCleaner() throws InterruptedException {
		new HistoryCleaner().start();
		// start returns before the cleanup ends, so each live thread named HistoryCleaner-… is
		// joined for up to 30 s.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("HistoryCleaner-")) {
				thread.join(30_000);
			}
		}
	}

	@Test
	void cleanupPurgesEntriesPastTheDateLimitThenOldestOverTheSizeLimit() throws Exception {
		LocalDateTime now = LocalDateTime.now();
		// With a 3-month limit, the entries from 5 months ago and from 3 months and 1 day ago fall
		// past it, while 2 months and 1 day ago do not, so ids 3 and 4 remain.
		AppPreferences.getInstance().loadFromMap(Map.of("purgeBySizeEnabled", false, "purgeByDateEnabled", true, "dateLimit", "3:Month(s)"));
		CollectionEntry dated = writeFile("music.db", 10, now.minusMonths(5), now.minusMonths(3).minusDays(1), now.minusMonths(2), now.minusDays(1));
		runCleaner();
		assertEquals(List.of("3", "4"), query("music.db", "SELECT action_id FROM \"" + dated.getSummaryId() + "\" ORDER BY action_id"));
		assertEquals(List.of("3", "4"), query("music.db", "SELECT action_id FROM \"" + dated.getCollectionId() + "\" ORDER BY action_id"));

		// Emptying the folder lets the size pass measure sizes.db alone.
		FileUtils.cleanDirectory(DIR.toFile());
		AppPreferences.getInstance().loadFromMap(Map.of("purgeByDateEnabled", false, "purgeBySizeEnabled", true, "sizeLimit", "1:MB"));
		// Four 400 KiB blobs make about 1.6 MiB, over 1 MiB; dropping the two oldest leaves about
		// 800 KiB, so ids 3 and 4 remain.
		CollectionEntry sized = writeFile("sizes.db", 400 * 1024, now.minusDays(4), now.minusDays(3), now.minusDays(2), now.minusDays(1));
		// Guards the setup: a file already under the limit would let the later checks pass without
		// any purge.
		assertTrue(FileUtils.sizeOfDirectory(DIR.toFile()) > 1024 * 1024);
		runCleaner();
		assertEquals(List.of("3", "4"), query("sizes.db", "SELECT action_id FROM \"" + sized.getSummaryId() + "\" ORDER BY action_id"));
		assertTrue(FileUtils.sizeOfDirectory(DIR.toFile()) <= 1024 * 1024);
	}

	@Test
	void sizeLimitIsReadAsCountAndBinaryUnitAndBadInputIsRejected() {
		// Count times a binary unit: 1:GB is 1024³ bytes.
		assertEquals(1024L * 1024 * 1024, SizeRetentionPolicy.parse("1:GB").getLimitBytes());
		assertEquals(500L * 1024 * 1024, SizeRetentionPolicy.parse(" 500 : mb ").getLimitBytes());
		// A bare count is read as megabytes: 20 × 1024 × 1024.
		assertEquals(20L * 1024 * 1024, SizeRetentionPolicy.parse("20").getLimitBytes());
		// Blank input, a non-numeric count, an unknown unit, a negative count and a fraction must
		// each throw.
		for (String bad : new String[] { "", "  ", "x:MB", "5:PB", "-1:MB", "1.5:GB" }) {
			assertThrows(IllegalArgumentException.class, () -> SizeRetentionPolicy.parse(bad), bad);
		}
	}
}
