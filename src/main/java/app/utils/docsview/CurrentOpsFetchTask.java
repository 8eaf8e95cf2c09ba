package app.utils.docsview;

import com.google.common.collect.Lists;
import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.QueryFilter;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import dbdoc.utils.document.DocumentRoot;
import t3.utils.operations.ShellValueConverter;
import t3.utils.operations.tasks.AbstractTask;
import t3.utils.telemetry.AiHelperTelemetry;

/**
 * The Class CurrentOpsFetchTask.
 */
public class CurrentOpsFetchTask extends AbstractTask {

	/** The owner. */
	final ConnectionHelper owner;

	/** The connection. */
	final Connection2 connection;

	/** The query. */
	final QueryFilter query;

	/** The include own ops. */
	final boolean includeOwnOps;

	/** The database name. */
	final String databaseName;

	/** The error holder. */
	final String[] errorHolder;

	/** The callback. */
	final QueryResult callback;

	/** The handler. */
	final CopyHandler handler;

	/**
	 * Instantiates a new current ops fetch task.
	 *
	 * @param factory the factory
	 * @param connection the connection
	 * @param query the query
	 * @param includeOwnOps the include own ops
	 * @param databaseName the database name
	 * @param errorHolder the error holder
	 * @param callback the callback
	 * @param handler the handler
	 */
	public CurrentOpsFetchTask(ConnectionHelper factory, final Connection2 connection, final QueryFilter query,
			final boolean includeOwnOps, final String databaseName, final String[] errorHolder,
			final QueryResult callback, final CopyHandler handler) {
		super();
		this.owner = factory;
		this.connection = connection;
		this.query = query;
		this.includeOwnOps = includeOwnOps;
		this.databaseName = databaseName;
		this.errorHolder = errorHolder;
		this.callback = callback;
		this.handler = handler;
	}

	/**
	 * Execute.
	 */
	@Override public void execute() {

		final MongoClient client = connection.getClient();
		Document currentOps = null;
		// No filter means asking for all operations through $all: true; otherwise the filter's map
		// becomes the clause.
		final Document clause = query == null ? new Document("$all", true) : new Document(query.toMap());

		// $ownOps is only added for servers of at least 3.2.9; older servers get the clause
		// without it even when includeOwnOps is set.
		if (includeOwnOps && connection.supports(ServerVersion.atLeast(3, 2, 9))) {
			clause.put("$ownOps", true);
		}

		try {
			// From MongoDB version 3.2 on, the command-style enquiry into
			// the currentOp is used. Older versions use the virtual collection
			if (connection.supports(ServerVersion.atLeast(3, 2))) {
				// The command name must be the first key, so the clause fields are appended after
				// it.
				final Document command = new Document("currentOp", Integer.valueOf(1));
				command.putAll(clause);
				currentOps = client.getDatabase("admin").runCommand(command);
			} else {
				// Select any database
				String name = databaseName;
				// The legacy inprog collection can be read from any database, so the first listed
				// name is used; if listing fails, null is passed to getCollection.
				if (name == null) {
					try {
						name = Lists.newArrayList(client.listDatabaseNames()).get(0);
					} catch (final MongoException e) {
						Logger.warn(e, "Failed to get database name");
						name = null;
					}
				}
				currentOps = owner.getCollection(connection, name, "$cmd.sys.inprog").find(clause).first();
			}
		} catch (final MongoException e) {
			// After a failure currentOps stays null, so the method only binds the handler and
			// returns with the message in errorHolder[0].
			AiHelperTelemetry.INSTANCE.logFailedReadingCurrentOps(e);
			errorHolder[0] = owner.formatError(e.getMessage());
		}

		// Bound before any early return, so the callback gets the handler even when no operations
		// were read.
		callback.bindHandler(handler);
		if (currentOps == null || !currentOps.containsKey("inprog")) {
			return;
		}
		final List<Document> inprog = currentOps.getList("inprog", Document.class);
		if (inprog == null) {
			return;
		}
		// Numbering starts at 1 and follows the server's order, so the third operation is named
		// "(3) {...}".
		int opIndex = 0;
		for (final Document op : inprog) {
			// Use opid as the key field of the operation
			final DocumentRoot root = ShellValueConverter.toDocumentRoot(op);
			root.setKey("opid");

			// Name the operation as "(N) {opid desc}"
			final StringBuilder builder = new StringBuilder();
			builder.append("(").append(++opIndex).append(") {").append(root.getChild("opid")); //$NON-NLS-1$ //$NON-NLS-2$
			if (root.hasChild("desc")) {
				builder.append(" ").append(root.getChild("desc").getValue().toString()); //$NON-NLS-1$//$NON-NLS-2$
			}
			builder.append("}"); //$NON-NLS-1$
			root.setName(builder.toString());
			callback.addDocument(root);
		}
		// errmsg takes precedence over err; both are checked after the operations are added, so
		// partial results and an error can be reported together.
		if (currentOps.containsKey("errmsg")) {
			errorHolder[0] = owner.formatError(currentOps.getString("errmsg")); //$NON-NLS-1$
		} else if (currentOps.containsKey("err")) {
			errorHolder[0] = owner.formatError(currentOps.getString("err")); //$NON-NLS-1$
		}
	}
}
