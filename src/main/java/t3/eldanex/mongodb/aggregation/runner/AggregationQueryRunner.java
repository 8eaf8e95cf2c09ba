/*
 * Each run call builds a pipeline from the enabled stages ahead of the current one, adds a $limit
 * and runs it on one background thread. Every field path of the returned documents is recorded.
 * The new path set replaces the old one whole through a volatile field, so CompletionProcessor can
 * read it from the UI thread without locking. A new run cancels the one still pending, and after
 * close every later run returns at once.
 */
package t3.eldanex.mongodb.aggregation.runner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.eldanex.gui.aggregation.AggregationController;
import t3.eldanex.gui.aggregation.StageOperator;
import t3.eldanex.gui.aggregation.StageEntry;
import t3.utils.query.shell.connection.ConnectionSpec;

/**
 * Samples the documents that enter one stage of a pipeline, off the UI thread, and keeps the
 * field paths found in them for the stage editor's completion.
 */
public class AggregationQueryRunner implements AutoCloseable {

	/** Documents sampled per run. */
	static final int SAMPLE_SIZE = 20;

	/** Levels of embedded documents whose fields are listed. */
	static final int MAX_DEPTH = 3;

	private final Supplier<String> database;
	private final Supplier<String> collection;
	/** This stage's index and the whole pipeline's stages, read at each run. */
	private final Supplier<Pair<Integer, List<StageEntry>>> stages;
	/**
	 * One daemon thread: samples run one after another and never keep the program from exiting.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "aggregation-completion");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * Replaced whole and never changed in place, so a reader sees either the previous set or the
	 * new complete one.
	 */
	private volatile Set<String> fieldPaths = Collections.emptySet();
	/**
	 * The last submitted sample; it is only read and written inside the synchronized run.
	 */
	private Future<?> pending;

	public AggregationQueryRunner(ConnectionSpec connection, Supplier<String> database, Supplier<String> collection,
			Supplier<Pair<Integer, List<StageEntry>>> stages) {
		this.database = database;
		this.collection = collection;
		this.stages = stages;
	}

	/**
	 * Samples the documents entering the stage again; a run still going on is dropped. Nothing is
	 * run while a stage before this one does not read, or writes its output ($out, $merge).
	 */
	public synchronized void run(ConnectionSpec connection) {
		Connection2 c = connection.getConnection();
		if (worker.isShutdown() || c == null || !c.isConnected()) {
			return;
		}
		List<Document> pipeline = new ArrayList<>();
		Pair<Integer, List<StageEntry>> at = stages.get();
		try {
			// Only the stages before the index feed this one: index 2 of five stages takes stages
			// 0 and 1. Math.min keeps an index past the end from overrunning the list.
			for (StageEntry stage : at.getSecond().subList(0, Math.min(at.getFirst(), at.getSecond().size()))) {
				if (stage.isEnabled()) {
					pipeline.add(AggregationController.parseStage(stage));
				}
			}
		} catch (IllegalArgumentException e) {
			return;
		}
		if (StageOperator.isLastStageMergeOrOutAndAtlasSpecific(pipeline)) {
			return;
		}
		// Caps the sample at 20 documents, so the collection's size does not slow completion.
		pipeline.add(new Document("$limit", SAMPLE_SIZE));
		// Read here on the calling thread, before the task is handed to the worker.
		String db = database.get();
		String coll = collection.get();
		if (pending != null) {
			pending.cancel(true);
		}
		pending = worker.submit(() -> {
			Set<String> paths = new TreeSet<>();
			try {
				for (Document document : c.getClient().getDatabase(db).getCollection(coll).aggregate(pipeline)) {
					collectPaths(document, "", 1, paths);
				}
				// Published only after every document has been walked; a failure leaves the
				// earlier set in place.
				fieldPaths = Collections.unmodifiableSet(paths);
			} catch (RuntimeException e) {
				Logger.debug(e, "Cannot sample the input of the stage");
			}
		});
	}

	/** Adds the paths of the document's fields, and of the fields of its embedded documents. */
	static void collectPaths(Map<String, Object> document, String prefix, int depth, Set<String> paths) {
		// With MAX_DEPTH 3, {a:1, b:{c:{d:{e:1}}}} gives a, b, b.c and b.c.d; e sits at depth 4
		// and is left out. Arrays are not descended into.
		for (Map.Entry<String, Object> field : document.entrySet()) {
			String path = prefix + field.getKey();
			paths.add(path);
			if (depth < MAX_DEPTH && field.getValue() instanceof Document) {
				collectPaths((Document) field.getValue(), path + ".", depth + 1, paths);
			}
		}
	}

	/** The field paths found by the last run, sorted; empty before the first run ends. */
	public Set<String> getFieldPaths() {
		return fieldPaths;
	}

	@Override
	public void close() {
		worker.shutdownNow();
	}
}
