/*
 * Runs planned collection copies on a shared daemon thread pool, each reporting progress through
 * its ProgressTask. Plain copies and checked copies read the source through a cursor; checked ones
 * first wait on the latch of every preparation they are given. A preparation snapshots the source
 * into memory and/or drops the target, opens its latch, then copies from the snapshot. Every path
 * ends in copy, which creates or alters the target, writes the documents under the clash mode and
 * can also recreate the indexes.
 */
package t3.utils.tasks.copy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.CreateCollectionOptions;
import com.mongodb.client.model.ValidationAction;
import com.mongodb.client.model.ValidationLevel;
import com.mongodb.client.model.ValidationOptions;

import app.eldanex.gui.SettingsState;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import app.utils.docsview.CopyHandler;
import app.utils.export.DocumentClashMode;
import app.utils.export.TargetMode;
import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.mongo.MongoHelper;
import t3.task.ImportTask;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.copy.prepare.CopyPreparation;

/**
 * Runs the collection copies planned by the copy dialog: documents go in with the chosen clash
 * mode, and indexes and the validator go along when asked. A copy into its own source, or one
 * that replaces its target, is prepared first (the source is read before writing, the target is
 * dropped); other copies into the same database wait for those preparations.
 */
public class CopyConflictChecker {

	/**
	 * Daemon threads don't keep the JVM alive at exit, and the cached pool gives each concurrent
	 * copy its own thread.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "Copy Collection");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Only called after a failure, and at that point it may return null or a disposed shell; both
	 * cases skip the error box.
	 */
	private final Supplier<Shell> shell;

	public CopyConflictChecker(TaskManager progressFactory, ConnectionRegistry registry, Supplier<Shell> shell) {
		this.shell = shell;
	}

	/** False when the copy would read and write the same collection. */
	public static boolean canCopyWithoutConflict(Connection2 sourceConnection, String sourceDatabase, String sourceCollection,
			Connection2 targetConnection, String targetDatabase, String targetCollection, DocumentClashMode mode) {
		// False only when the connection id, the database and the collection all match; for
		// example db.orders to db.orders2 on one connection gives true.
		return !(Objects.equals(sourceConnection.getId(), targetConnection.getId()) && sourceDatabase.equals(targetDatabase)
				&& sourceCollection.equals(targetCollection));
	}

	/** Starts a copy that needs no preparation. */
	public CopyHandler createCopy(ProgressTask task, SettingsState state) {
		// Returned before the work starts; copy polls it for cancellation before each document.
		CopyHandler handler = new CopyHandler();
		task.submit(EXECUTOR, t -> copy(t, state, handler, null));
		return handler;
	}

	/** Starts a copy that prepares its target first. */
	public CopyPreparation createPreparation(ProgressTask task, SettingsState state) {
		CopyPreparation preparation = new CopyPreparation();
		task.submit(EXECUTOR, t -> {
			List<Document> snapshot = null;
			try {
				if (state.getExportSource() == TargetMode.REPLACE_TARGET) {
					// When a copy replaces its own source, the drop below would delete the
					// documents, so they are read into memory first.
					if (!canCopyWithoutConflict(state.getConnectionA(), state.getPrimary().getName(), state.getSource().getName(),
							state.getConnectionB(), state.getSecondary().getName(), state.getName(), state.getExportOptions())) {
						snapshot = source(state).find().into(new ArrayList<>());
					}
					// In replace mode the target is dropped whether or not it is the source.
					target(state).getCollection(state.getName()).drop();
				} else {
					// Outside replace mode the whole source is read first, so this copy never
					// reads back documents it has just written.
					snapshot = source(state).find().into(new ArrayList<>());
				}
			} finally {
				// Opens the latch even when the read or the drop throws, so waiting copies never
				// hang; in that case the exception skips copy. Waiters are released before this
				// copy writes anything.
				preparation.prepared();
			}
			copy(t, state, preparation.getHandler(), snapshot);
		});
		return preparation;
	}

	/** Starts a copy once the given preparations have made their targets ready. */
	public CopyHandler createCheckedCopy(ProgressTask task, SettingsState state, List<CopyPreparation> preparations) {
		CopyHandler handler = new CopyHandler();
		task.submit(EXECUTOR, t -> {
			try {
				for (CopyPreparation preparation : preparations) {
					// Waits on each latch in turn; with an empty list the copy starts at once.
					preparation.awaitPrepared();
				}
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and aborts before anything is written.
				Thread.currentThread().interrupt();
				throw new IllegalStateException("Interrupted", e);
			}
			copy(t, state, handler, null);
		});
		return handler;
	}

	private static MongoCollection<Document> source(SettingsState state) {
		return state.getConnectionA().getMongoDatabase(state.getPrimary().getName()).getCollection(state.getSource().getName());
	}

	private static MongoDatabase target(SettingsState state) {
		return state.getConnectionB().getMongoDatabase(state.getSecondary().getName());
	}

	private void copy(ProgressTask task, SettingsState state, CopyHandler handler, List<Document> snapshot) {
		try {
			MongoCollection<Document> source = source(state);
			MongoDatabase target = target(state);
			// A source missing from the listing yields empty options, so no validator is copied.
			Document info = MongoHelper.findCollection(state.getConnectionA().getMongoDatabase(state.getPrimary().getName()),
					state.getSource().getName()).orElse(new Document());
			Document options = info.get("options", new Document());
			boolean exists = MongoHelper.findCollection(target, state.getName()).isPresent();
			if (!exists) {
				CreateCollectionOptions create = new CreateCollectionOptions();
				if (state.isLocked() && options.get("validator") != null) {
					create.validationOptions(validation(options));
				}
				target.createCollection(state.getName(), create);
			} else if (state.isLocked() && options.get("validator") != null) {
				// An existing target keeps its documents; collMod replaces only its validator,
				// plus the level and action when the source sets them.
				Document collMod = new Document("collMod", state.getName()).append("validator", options.get("validator"));
				copyIfSet(options, collMod, "validationLevel");
				copyIfSet(options, collMod, "validationAction");
				target.runCommand(collMod);
			}
			MongoCollection<Document> destination = target.getCollection(state.getName());
			// A null clash mode falls back to OVERWRITE_EXISTING.
			DocumentClashMode mode = state.getExportOptions() == null ? DocumentClashMode.OVERWRITE_EXISTING : state.getExportOptions();
			ImportTask.prepareCollection(destination, mode);
			// Uses the snapshot size or the metadata estimate, clamped to int, so 3,000,000,000
			// becomes 2,147,483,647.
			int total = (int) Math.min(Integer.MAX_VALUE, snapshot != null ? snapshot.size() : source.estimatedDocumentCount());
			int written = 0;
			int read = 0;
			Iterator<Document> documents = snapshot != null ? snapshot.iterator() : source.find().iterator();
			// Documents written before a cancel stay in the target.
			while (documents.hasNext() && !handler.isCancelled()) {
				// written counts only the documents writeDocument reports as written, while the
				// progress counts every document read.
				if (ImportTask.writeDocument(destination, documents.next(), mode)) {
					written++;
				}
				task.setProgress(++read, total);
			}
			// The cancel is turned into an exception so the catch below reports it and the index
			// and invalidate steps are skipped.
			if (handler.isCancelled()) {
				throw new IllegalStateException("Cancelled");
			}
			if (state.isEnabled()) {
				List<Document> specs = new ArrayList<>();
				for (Document index : source.listIndexes()) {
					// Every collection already has the _id_ index; v and ns describe the source
					// index and are removed before the index is recreated on the target.
					if (!"_id_".equals(index.getString("name"))) {
						index.remove("v");
						index.remove("ns");
						specs.add(index);
					}
				}
				if (!specs.isEmpty()) {
					target.runCommand(new Document("createIndexes", state.getName()).append("indexes", specs));
				}
			}
			// Reached only after all documents and indexes were written.
			state.getConnectionB().invalidate(state.getSecondary().getName());
			task.complete("Copied " + written + " document(s)");
		} catch (RuntimeException e) {
			// Catches any runtime failure, including the cancel above, and rethrows it after
			// reporting.
			Logger.warn(e, "Copy of {} failed", state.getSource().getName());
			Shell parent = shell.get();
			if (parent != null && !parent.isDisposed()) {
				// copy runs on a pool thread, so the dialog is posted to the SWT UI thread; the
				// disposed check is repeated because the shell may close before the dialog runs.
				parent.getDisplay().asyncExec(() -> {
					if (!parent.isDisposed()) {
						MessageBoxes.showError(parent, "Copy Collection", "Copying " + state.getSource().getName() + " failed: " + e.getMessage());
					}
				});
			}
			throw e;
		}
	}

	private static ValidationOptions validation(Document options) {
		ValidationOptions validation = new ValidationOptions().validator(options.get("validator", Document.class));
		if (options.getString("validationLevel") != null) {
			validation.validationLevel(ValidationLevel.fromString(options.getString("validationLevel")));
		}
		if (options.getString("validationAction") != null) {
			validation.validationAction(ValidationAction.fromString(options.getString("validationAction")));
		}
		return validation;
	}

	private static void copyIfSet(Document from, Document to, String key) {
		// Absent or null keys are left out instead of being sent as null.
		if (from.get(key) != null) {
			to.append(key, from.get(key));
		}
	}
}
