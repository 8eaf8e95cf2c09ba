/*
 * Copies every document of one source collection into the task's destination collection,
 * optionally passing each document through a masking rule. A task is built either from setters or
 * from the saved form of an import job, and it converts back with toImportJob. runInBackground
 * runs each operation of a job as its own task, SQL or collection, on a named thread. It sums the
 * written counts, updates a progress entry and reports on the SWT thread.
 */
package t3.task;

import java.util.Collections;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bson.Document;

import com.mongodb.client.MongoCursor;

import app.task.ui.AppAction;
import app.utils.connman.Connection2;
import app.utils.export.ImportJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingItem;
import t3.utils.export.operations.CollectionImportOperation;
import t3.utils.export.operations.SourceRef;
import t3.utils.export.operations.TargetOptions;

/**
 * Copies the documents of one collection into another, possibly on another server.
 */
public class CollectionImportTask extends ImportTask {

	private UUID sourceConnectionId;

	private String sourceDatabase;

	private String sourceCollection;

	/** The data masking applied to the copied documents (MaskingItem.toMap()), or null. */
	private Map<String, Object> masking;

	/** Number of documents written by the last run. */
	private transient long lastWritten;

	/** The id of the import job the task was built from (kept when the tab runs it again). */
	private UUID jobId;

	public CollectionImportTask(String name) {
		super(name);
	}

	/**
	 * A task holding the first operation of an import job given in its saved form
	 * ({@link ImportJob#toTaskConfig()}).
	 */
	public CollectionImportTask(String name, Map config) {
		super(name);
		ImportJob job = new ImportJob(config);
		jobId = job.getJobId();
		// Only the first operation is used. If the job is empty or starts with another kind of
		// operation, the source stays unset and execute fails with "No source connection
		// selected".
		if (!job.getOperations().isEmpty() && job.getOperations().get(0) instanceof CollectionImportOperation) {
			CollectionImportOperation operation = (CollectionImportOperation) job.getOperations().get(0);
			SourceRef source = operation.getSource();
			sourceConnectionId = source.getConnectionId();
			sourceDatabase = source.getDatabase();
			sourceCollection = source.getCollection();
			TargetOptions target = operation.getTarget();
			ImportDestination destination = new ImportDestination(target.getConnectionId(), target.getDatabase(), target.getCollection());
			destination.setInsertionMode(target.getInsertionMode());
			setDestination(destination);
			// A target without a masking unit leaves masking null, which means no masking.
			masking = target.getMaskingUnit() == null ? null : target.getMaskingUnit().toMap();
		}
	}

	/**
	 * The task's settings as an import job with one collection import operation.
	 */
	public ImportJob toImportJob() {
		ImportDestination destination = getDestination();
		// When there is no masking, an empty MaskingItem built on a new MaskingJob is passed
		// instead of null.
		TargetOptions target = new TargetOptions(destination.getConnectionId(), destination.getDatabase(),
				destination.getCollection(), destination.getInsertionMode()).withMaskingUnit(masking == null
						? MaskingItem.create(new eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob(), "", "")
						: getMaskingUnit());
		ImportJob job = new ImportJob(Collections.singletonList(
				new CollectionImportOperation(target, SourceRef.of(sourceConnectionId, sourceDatabase, sourceCollection))));
		// Reusing the saved id keeps the rebuilt job the same job when the tab runs it again.
		if (jobId != null) {
			job.setJobId(jobId);
		}
		return job;
	}

	/** The data masking applied to the copied documents, or null for none. */
	public MaskingItem getMaskingUnit() {
		return masking == null ? null : MaskingItem.fromMap(masking);
	}

	@Override
	public AppAction getType() {
		return AppAction.COLLECTION_IMPORT;
	}

	public UUID getSourceConnectionId() {
		return sourceConnectionId;
	}

	public void setSourceConnectionId(UUID sourceConnectionId) {
		this.sourceConnectionId = sourceConnectionId;
	}

	/** The open source connection, or null when it is not open. */
	public Connection2 getSourceConnection() {
		// Only looks the connection up in the registry; unlike execute, it does not connect.
		return app.utils.connman.ConnectionRegistry.getInstance().getConnection(sourceConnectionId);
	}

	public String getSourceDatabase() {
		return sourceDatabase;
	}

	public void setSourceDatabase(String sourceDatabase) {
		this.sourceDatabase = sourceDatabase;
	}

	public String getSourceCollection() {
		return sourceCollection;
	}

	public void setSourceCollection(String sourceCollection) {
		this.sourceCollection = sourceCollection;
	}

	@Override
	protected void execute() throws Exception {
		if (sourceConnectionId == null) {
			throw new IllegalStateException("No source connection selected");
		}
		if (isBlank(sourceDatabase) || isBlank(sourceCollection)) {
			throw new IllegalStateException("No source collection selected");
		}
		// The target is opened before the source is connected, so a bad destination fails first.
		var target = openTargetCollection();
		Connection2 source = ImportDestination.connect(sourceConnectionId);
		var from = source.getMongoDatabase(sourceDatabase).getCollection(sourceCollection);
		// Both the namespace and the connection id must match to be refused; the same
		// database.collection on another connection is allowed.
		if (from.getNamespace().equals(target.getNamespace()) && source.getId().equals(getDestination().getConnectionId())) {
			throw new IllegalStateException("The source and the target are the same collection");
		}
		MaskingItem maskingUnit = getMaskingUnit();
		// The cursor is closed even when writing fails part way.
		try (MongoCursor<Document> cursor = from.find().iterator()) {
			// Masking applies only when there is a rule, it is enabled and it has at least one
			// entry; otherwise documents go through unchanged.
			if (maskingUnit == null || maskingUnit.getRule() == null || !maskingUnit.getRule().isEnabled()
					|| maskingUnit.getRule().getRuleCount() == 0) {
				lastWritten = writeDocuments(target, cursor);
			} else {
				// One Random is shared by all documents of the run.
				Random random = new Random();
				// The wrapper masks each document only when writeDocuments pulls it, so reading
				// stays lazy.
				lastWritten = writeDocuments(target, new java.util.Iterator<Document>() {
					@Override
					public boolean hasNext() {
						return cursor.hasNext();
					}

					@Override
					public Document next() {
						return maskingUnit.getRule().apply(cursor.next(), random);
					}
				});
			}
		}
	}

	/**
	 * Runs the import operations of the job (collections, SQL tables) one after the other on a background thread,
	 * with a progress entry; errors are shown in a message box, and unless quiet the number of
	 * copied documents too.
	 */
	public static void runInBackground(org.eclipse.swt.widgets.Shell shell, t3.utils.tasks.TaskManager progressManager,
			ImportJob job, boolean quiet) {
		// Without a progress manager there is no progress entry; only the message box reports.
		t3.utils.tasks.ProgressTask progress = progressManager == null ? null
				: progressManager.newBuilder().title("Import").cancellable(false).build();
		new app.utils.NamedThread(() -> {
			Throwable error = null;
			long written = 0;
			if (progress != null) {
				progress.start();
			}
			try {
				// Operations run in order, and the first failure stops the rest, so the count
				// covers only the operations finished before it.
				for (Object operation : job.getOperations()) {
					// Each operation is wrapped in a one-operation job that keeps the parent's job
					// id.
					ImportJob single = new ImportJob(Collections.singletonList(operation));
					single.setJobId(job.getJobId());
					// Operations that are neither ImportUnit nor CollectionImportOperation are
					// passed over without error.
					if (operation instanceof t3.utils.export.model.ImportUnit) {
						SqlImportTask task = new SqlImportTask("SQL import", single);
						task.execute();
						written += task.getLastWritten();
					} else if (operation instanceof CollectionImportOperation) {
						// A collection operation goes through the saved form and the config
						// constructor, the same path a saved task takes.
						CollectionImportTask task = new CollectionImportTask("Collection import", single.toTaskConfig());
						task.execute();
						written += task.lastWritten;
					}
				}
			} catch (Exception e) {
				error = e;
				org.pmw.tinylog.Logger.warn(e, "Import failed");
			}
			if (progress != null) {
				if (error == null) {
					progress.complete("Imported " + written + " document(s)");
				} else {
					// A null exception message is shown as the text "null".
					progress.fail(String.valueOf(error.getMessage()), error);
				}
			}
			// Copied into effectively final locals so the UI lambda can use them.
			Throwable failure = error;
			long count = written;
			// Message boxes are shown on the SWT thread. With a null or disposed shell nothing is
			// shown, but the progress entry has already been updated.
			t3.utils.swt.SwtUtils.runAsync(() -> {
				if (shell == null || shell.isDisposed()) {
					return;
				}
				if (failure != null) {
					app.utils.gui.dialogs.MessageBoxes.showErrorWithCause(shell, "Error during import",
							String.valueOf(failure.getMessage()), failure);
				} else if (!quiet) {
					app.utils.gui.dialogs.MessageBoxes.showInfo(shell, "Import", "Imported " + count + " document(s).");
				}
			});
		}, "Import").start();
	}
}
