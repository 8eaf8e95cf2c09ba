/*
 * Runs a data masking job whose source and target connections both point at one local server.
 * setUp fills crm.people with two documents and builds a job with two units into safe.people and
 * safe.other. The first unit replaces name with a fixed "X" and keeps only the last characters of
 * card.number; the second unit is disabled. The task holds a copy of that job. One test runs the
 * job directly, bypassing the licence check, and checks the masked target and the untouched
 * source; the other runs the task and expects a refusal with nothing written.
 */
package t3.task;

import static org.junit.jupiter.api.Assertions.*;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bson.Document;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.client.MongoCollection;

import app.eldanex.gui.ConnectionManager;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import de.bwaldvogel.mongo.MongoServer;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.*;
import standin.MongoStandIn;

/** A data masking task: the target gets the masked copy of the source; without a licence the run is refused. */
class DataMaskingTaskTest {

	@TempDir
	Path dir;
	private MongoServer server;
	private ConnectionRegistry registry;
	private DataMaskingTask task;

	@BeforeEach
	void setUp() throws Exception {
		registry = new ConnectionRegistry(dir.resolve(ConnectionRegistry.FILE_NAME));
		ConnectionRegistry.register(registry);
		server = MongoStandIn.start(0);
		int port = ((InetSocketAddress) server.getLocalAddress()).getPort();
		MaskingJob job = new MaskingJob();
		// Both connections reach the same server; the masked copy goes to database safe, so it
		// never overwrites crm.
		job.setSourceId(registry.addConnection(ConnectionInfo.standalone("A", "127.0.0.1", port)).getId());
		job.setTargetId(registry.addConnection(ConnectionInfo.standalone("B", "127.0.0.1", port)).getId());
		collection(job.getSourceId(), "crm", "people").insertMany(List.of(
				new Document("_id", 1).append("name", "Ann").append("card", new Document("number", "4111222233334444")),
				new Document("_id", 2).append("name", "Bo").append("card", List.of(new Document("number", "550012"), new Document("other", 1)))));
		MaskingItem unit = MaskingItem.create(job, "crm.people", "safe.people");
		SubstitutionStringInfo fixed = new SubstitutionStringInfo();
		fixed.setSubstitutionStringValue("X");
		unit.getRule().setRule("name", fixed);
		// With the default ShowLastCharsInfo the last four characters stay: 16 digits become 12
		// stars plus 4444, and "550012" becomes "**0012".
		unit.getRule().setRule("card.number", new ShowLastCharsInfo());
		job.addUnit(unit);
		job.addUnit(MaskingItem.create(job, "crm.people", "safe.other"));
		// Disabled, so getRunnableUnits leaves it out and safe.other stays empty.
		job.getUnits().get(1).setEnabled(false);
		task = new DataMaskingTask("mask", job.copy()); // as the data masking tab saves it
	}

	@AfterEach
	void tearDown() {
		registry.closeAll();
		server.shutdownNow();
		ConnectionRegistry.register(null);
	}

	private static MongoCollection<Document> collection(UUID connection, String db, String name) {
		return new ConnectionManager().getConnection(connection, true).getMongoDatabase(db).getCollection(name);
	}

	@Test
	void copiesTheEnabledUnitsWithTheRuledFieldsMasked() throws Exception {
		// What the task runs once the licence allows it; the target connection is opened by the run
		assertEquals(2, task.getJob().run(task.getJob().getRunnableUnits(), null));
		MongoCollection<Document> people = collection(task.getJob().getTargetId(), "safe", "people");
		assertEquals(new Document("_id", 1).append("name", "X").append("card", new Document("number", "************4444")),
				people.find(new Document("_id", 1)).first());
		assertEquals(new Document("_id", 2).append("name", "X").append("card", List.of(new Document("number", "**0012"), new Document("other", 1))),
				people.find(new Document("_id", 2)).first());
		// The source document keeps its real name.
		assertEquals("Ann", collection(task.getJob().getSourceId(), "crm", "people").find(new Document("_id", 1)).first().get("name"));
		assertEquals(0, collection(task.getJob().getTargetId(), "safe", "other").countDocuments());
	}

	@Test
	void withoutALicenceTheTaskIsRefusedAndNothingIsCopied() {
		assertFalse(task.run());
		assertEquals("Data Masking is not enabled in this edition.", task.getLastError());
		assertEquals(0, collection(task.getJob().getTargetId(), "safe", "people").countDocuments());
	}
}
