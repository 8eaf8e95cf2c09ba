/*
 * Collects usage events from the features and dispatches them to the listeners. Every log* method
 * builds its details and calls fire, which appends appVersion, licenseType and the current time,
 * then passes the event to each listener in turn. Events without details start from an empty
 * Document. Null objects are recorded as null, and file names are cut down to a lower-case
 * extension. Separately, a concurrent key set lets callers report each collection's data only once
 * per session.
 */
package t3.utils.telemetry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FilenameUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoException;

import t3.eldanex.gui.tour.WorkspaceMode;

/**
 * The program's telemetry hub. Features report what the user did through the {@code log*}
 * methods; each report becomes a {@link TelemetryEvent} with its details in a {@link Document},
 * which is handed to every registered {@link TelemetryListener} on the reporting thread.
 * Nothing is sent anywhere from here: what happens with an event is up to the listeners.
 * <p>
 * Objects of feature types (locations, operations, results...) are recorded by their enum
 * constant name or their text form.
 */
public enum AiHelperTelemetry {

	/**
	 * The only instance, created by the JVM on first use, so every feature reports to the same
	 * listeners and counters.
	 */
	INSTANCE;

	/**
	 * Walked on every event and changed rarely; the copy-on-write list lets fire iterate a
	 * snapshot without a lock while addListener runs on another thread.
	 */
	private final CopyOnWriteArrayList<TelemetryListener> listeners = new CopyOnWriteArrayList<>();

	/** Keys of the collections whose document count has already been reported this session. */
	private final Set<String> collectionDataSent = ConcurrentHashMap.newKeySet();

	/**
	 * Volatile so a value set on one thread reaches events reported on any other; until a setter
	 * runs, events carry null for it.
	 */
	private volatile String appVersion;
	private volatile String licenseType;

	////////////////////////////////////////////////////////////////////
	// SET-UP

	/** Registers a listener for all further events. A listener registered twice is called once. */
	public void addListener(TelemetryListener listener) {
		// A null listener is ignored rather than added, so fire never meets a null entry.
		if (listener != null) {
			listeners.addIfAbsent(listener);
		}
	}

	/** The application version added to every event. */
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/** The licence type added to every event. */
	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	/**
	 * Tells whether the data of a collection was already reported this session, and marks it as
	 * reported from now on: only the first call for a key returns false.
	 * @param key identifies the collection, e.g. "server.database.collection"
	 */
	public boolean isCollectionDataAlreadySent(String key) {
		// Set.add returns false for a key already present, hence the negation: the first call with
		// "s.d.c" adds the key and returns false, and later calls return true. String.valueOf maps
		// a null key to "null", so all null keys share one entry.
		return !collectionDataSent.add(String.valueOf(key));
	}

	////////////////////////////////////////////////////////////////////
	// AI HELPER

	public void logAiHelperAskQuestion(String context) {
		// The context string is stored as given, not passed through label.
		fire(TelemetryEvent.AI_HELPER_ASK_QUESTION, new Document("context", context));
	}

	public void logAiHelperError(String context, String errorMessage) {
		fire(TelemetryEvent.AI_HELPER_ERROR, new Document("context", context).append("error", errorMessage));
	}

	public void logAiHelperSchemaAnalysis(String mode, Object description, boolean completed) {
		// The mode stays as given; only the description goes through label, and completed is
		// stored as a boolean.
		fire(TelemetryEvent.AI_HELPER_SCHEMA_ANALYSIS, new Document("mode", mode)
				.append("description", label(description))
				.append("completed", completed));
	}

	public void logAiHelperSettingsOpened(String context) {
		fire(TelemetryEvent.AI_HELPER_SETTINGS_OPENED, new Document("context", context));
	}

	////////////////////////////////////////////////////////////////////
	// SAVED QUERIES (BOOKMARKS) AND HISTORY

	/**
	 * Runs the action that adds a bookmark (usually opening the editor) and reports the bookmark
	 * as added only when the action says it was.
	 */
	public void logBookmarkAdded(Object location, Object operation, BooleanSupplier addAction) {
		// A null action reports nothing. The action runs on the caller's thread before any event;
		// if it returns false or throws, no event fires, and an exception reaches the caller.
		if (addAction != null && addAction.getAsBoolean()) {
			fire(TelemetryEvent.BOOKMARK_ADDED, new Document("location", label(location))
					.append("operation", label(operation)));
		}
	}

	/**
	 * @param location where the bookmark was applied
	 * @param source the control the user applied it from
	 */
	public void logBookmarkApplied(Object location, Object source) {
		// Both arguments go through label, so the source control can be passed as an enum constant
		// or as any object with a useful toString.
		fire(TelemetryEvent.BOOKMARK_APPLIED, new Document("location", label(location))
				.append("source", label(source)));
	}

	public void logEditBookmarkOpened(Object location, Object operation) {
		fire(TelemetryEvent.BOOKMARK_EDIT_OPENED, new Document("location", label(location))
				.append("operation", label(operation)));
	}

	/**
	 * @param result how the edit ended (saved, not saved, deleted...)
	 */
	public void logBookmarkEdited(Object location, Object operation, Object result) {
		fire(TelemetryEvent.BOOKMARK_EDITED, new Document("location", label(location))
				.append("operation", label(operation))
				.append("result", label(result)));
	}

	/**
	 * @param tabName the kind of tab the bookmark ran in
	 * @param edited whether the user changed the query before running it
	 */
	public void logBookmarkExecuted(Object tabName, boolean edited) {
		// Only the tab kind and whether the query was changed are stored, not the query itself.
		fire(TelemetryEvent.BOOKMARK_EXECUTED, new Document("tab", label(tabName)).append("edited", edited));
	}

	public void logHistoryItemApplied(Object location) {
		fire(TelemetryEvent.HISTORY_ITEM_APPLIED, new Document("location", label(location)));
	}

	////////////////////////////////////////////////////////////////////
	// CONNECTIONS AND THE CONNECTION TREE

	public void logClickOnToolbarIcon(Object iconId) {
		// The icon id goes through label, so an enum id is recorded by its constant name and a
		// string id as itself.
		fire(TelemetryEvent.TOOLBAR_ICON_CLICKED, new Document("icon", label(iconId)));
	}

	public void logRefreshServerResourcesClicked() {
		// Events without details, like this one, still get appVersion, licenseType and the
		// timestamp from fire.
		fire(TelemetryEvent.SERVER_RESOURCES_REFRESHED);
	}

	public void logColorCodeConnection() {
		fire(TelemetryEvent.CONNECTION_COLOR_CODED);
	}

	public void logOpenedConnectionFromConnectionManagerList() {
		fire(TelemetryEvent.CONNECTION_OPENED_FROM_CONNECTION_MANAGER);
	}

	public void logOpenedConnectionFromMyConnectionResources() {
		fire(TelemetryEvent.CONNECTION_OPENED_FROM_MY_RESOURCES);
	}

	public void logCopyAndPasteItemBetweenConnections() {
		fire(TelemetryEvent.ITEM_COPIED_BETWEEN_CONNECTIONS);
	}

	/** Only the count is recorded, not the names of the server or its databases. */
	public void logDatabaseCount(Object server, int databaseCount) {
		fire(TelemetryEvent.DATABASE_COUNT, new Document("count", databaseCount));
	}

	/** Only the count is recorded, not the names of the database or its collections. */
	public void logCollectionCount(Object database, int collectionCount) {
		fire(TelemetryEvent.COLLECTION_COUNT, new Document("count", collectionCount));
	}

	/** Only the count is recorded, not the name of the collection. */
	public void logDocumentCount(Object collection, int documentCount) {
		fire(TelemetryEvent.DOCUMENT_COUNT, new Document("count", documentCount));
	}

	////////////////////////////////////////////////////////////////////
	// INDEXES

	public void logCreateIndex() {
		// Each index action has its own event type and no details, so listeners tell them apart
		// only by the TelemetryEvent.
		fire(TelemetryEvent.INDEX_CREATED);
	}

	public void logDropAndRecreateIndex() {
		fire(TelemetryEvent.INDEX_DROPPED_AND_RECREATED);
	}

	public void logIndexAdd() {
		fire(TelemetryEvent.INDEX_ADDED);
	}

	public void logIndexCopy() {
		fire(TelemetryEvent.INDEX_COPIED);
	}

	public void logIndexPaste() {
		fire(TelemetryEvent.INDEX_PASTED);
	}

	public void logIndexDrop() {
		fire(TelemetryEvent.INDEX_DROPPED);
	}

	public void logIndexHide() {
		fire(TelemetryEvent.INDEX_HIDDEN);
	}

	public void logIndexUnHide() {
		fire(TelemetryEvent.INDEX_UNHIDDEN);
	}

	public void logIndexModify() {
		fire(TelemetryEvent.INDEX_MODIFIED);
	}

	public void logIndexOpen() {
		fire(TelemetryEvent.INDEX_OPENED);
	}

	////////////////////////////////////////////////////////////////////
	// QUERIES AND DOCUMENTS

	/**
	 * A find query run in a collection tab: which parts of the query were used and how the
	 * results are shown.
	 */
	public void logExecutedFindQueryInCollectionView(boolean hasFilter, boolean hasProjection, boolean hasSort,
			boolean hasSkip, boolean hasLimit, boolean usesQueryBuilder, String resultView, boolean readOnlyView,
			boolean allowDiskUse, boolean hasCollation) {
		// Only flags and the result-view name are stored, never the filter, projection or sort
		// themselves.
		fire(TelemetryEvent.FIND_QUERY_EXECUTED, new Document("filter", hasFilter)
				.append("projection", hasProjection)
				.append("sort", hasSort)
				.append("skip", hasSkip)
				.append("limit", hasLimit)
				.append("queryBuilder", usesQueryBuilder)
				.append("resultView", resultView)
				.append("readOnlyView", readOnlyView)
				.append("allowDiskUse", allowDiskUse)
				.append("collation", hasCollation));
	}

	public void logInlineEditStarted() {
		fire(TelemetryEvent.INLINE_EDIT_STARTED);
	}

	public void logExplainExecuted(Object verbosity) {
		// Success and failure of an explain use two event types with the same verbosity key.
		fire(TelemetryEvent.EXPLAIN_EXECUTED, new Document("verbosity", label(verbosity)));
	}

	public void logExplainFailed(Object verbosity) {
		fire(TelemetryEvent.EXPLAIN_FAILED, new Document("verbosity", label(verbosity)));
	}

	/** Records the kind of failure and the server's error code, not the message. */
	public void logFailedReadingCurrentOps(MongoException e) {
		// A null exception still fires the event, with a null errorType and no errorCode key;
		// otherwise the simple class name and the server code are stored.
		Document data = new Document("errorType", e == null ? null : e.getClass().getSimpleName());
		if (e != null) {
			data.append("errorCode", e.getCode());
		}
		fire(TelemetryEvent.CURRENT_OPS_READ_FAILED, data);
	}

	public void logQueryProfilerFromShellMenuDatabase() {
		// The four profiler entry points share one event type and differ only in the fixed source
		// string.
		fire(TelemetryEvent.QUERY_PROFILER_OPENED, new Document("source", "shellMenuDatabase"));
	}

	public void logQueryProfilerFromShellMenuCollection() {
		fire(TelemetryEvent.QUERY_PROFILER_OPENED, new Document("source", "shellMenuCollection"));
	}

	public void logQueryProfilerFromConnectionTreeDatabase() {
		fire(TelemetryEvent.QUERY_PROFILER_OPENED, new Document("source", "connectionTreeDatabase"));
	}

	public void logQueryProfilerFromConnectionTreeCollection() {
		fire(TelemetryEvent.QUERY_PROFILER_OPENED, new Document("source", "connectionTreeCollection"));
	}

	/**
	 * @param tabName the tab the code was generated for
	 * @param context what the main window is showing at the time
	 */
	public void logOpenedQueryCodeTab(Object tabName, Object context) {
		// Both values go through label, so the event holds text even when enums are passed.
		fire(TelemetryEvent.QUERY_CODE_TAB_OPENED, new Document("tab", label(tabName))
				.append("context", label(context)));
	}

	/** @param source where the validator was opened from, e.g. "connectionTree" */
	public void logValidatorOpen(String source) {
		fire(TelemetryEvent.VALIDATOR_OPENED, new Document("source", source));
	}

	////////////////////////////////////////////////////////////////////
	// TABS AND TOOLS

	/**
	 * @param resultTab the results sub-tab shown
	 * @param resultView the default result view
	 * @param scope what was run: "selection" or "cursor"
	 */
	public void logExecutedQueryInSqlTab(String resultTab, String resultView, String scope) {
		fire(TelemetryEvent.SQL_QUERY_EXECUTED, new Document("resultTab", resultTab)
				.append("resultView", resultView)
				.append("scope", scope));
	}

	/** Only the file's extension is recorded. */
	public void logOpenedFileInSqlTab(String fileName) {
		// A null file name gives a null extension; see extension for how the rest is cut.
		fire(TelemetryEvent.FILE_OPENED_IN_SQL_TAB, new Document("extension", extension(fileName)));
	}

	/** Only the file's extension is recorded. */
	public void logOpenedFileInIntelliShell(String filePath) {
		// Works on full paths too, since the extension is taken from the last path part; for
		// example /tmp/Run.JS gives js.
		fire(TelemetryEvent.FILE_OPENED_IN_INTELLISHELL, new Document("extension", extension(filePath)));
	}

	public void logIntelliShellScriptTabOpened() {
		fire(TelemetryEvent.INTELLISHELL_SCRIPT_TAB_OPENED);
	}

	public void logOpenedSearchTab() {
		fire(TelemetryEvent.SEARCH_TAB_OPENED);
	}

	public void logOpenedSqlImportTab() {
		fire(TelemetryEvent.SQL_IMPORT_TAB_OPENED);
	}

	/** A data-model file was added to an SQL migration. */
	public void logHackoladeSqlMigrationFileAdded() {
		fire(TelemetryEvent.SQL_MIGRATION_MODEL_FILE_ADDED);
	}

	public void logOpenedMigrationFromSqlTab() {
		fire(TelemetryEvent.MIGRATION_FROM_SQL_OPENED);
	}

	public void logOpenedMigrationToSqlTab() {
		fire(TelemetryEvent.MIGRATION_TO_SQL_OPENED);
	}

	public void logDataMaskingOpened() {
		fire(TelemetryEvent.DATA_MASKING_OPENED);
	}

	public void logOpenedDataCompareAndSync() {
		fire(TelemetryEvent.DATA_COMPARE_OPENED);
	}

	public void logRanComparisonInDataCompareAndSync(Object comparisonResult) {
		fire(TelemetryEvent.DATA_COMPARE_RAN);
	}

	/**
	 * @param taskType the kind of task
	 * @param taskName the task's name
	 * @param manual whether the user started the run (rather than a schedule)
	 */
	public void logRunTaskUnits(Object taskType, String taskName, boolean manual) {
		// taskName is stored verbatim, while taskType goes through label.
		fire(TelemetryEvent.TASK_UNITS_RUN, new Document("taskType", label(taskType))
				.append("taskName", taskName)
				.append("manual", manual));
	}

	////////////////////////////////////////////////////////////////////
	// SHARING

	public void logCreateNewSharedFolder() {
		fire(TelemetryEvent.SHARED_FOLDER_CREATED);
	}

	public void logManageUserRoleForSharedFolderOpened() {
		fire(TelemetryEvent.MANAGE_USER_ROLE_OPENED);
	}

	/**
	 * @param success whether all role changes were applied
	 * @param errors the kinds of the errors met (class names)
	 */
	public void logUserRoleChangedForSharedFolder(boolean success, List<?> errors) {
		// Each error goes through label; a null list gives an empty one, so the errors key is
		// always present.
		List<String> errorNames = new ArrayList<>();
		if (errors != null) {
			for (Object error : errors) {
				errorNames.add(label(error));
			}
		}
		fire(TelemetryEvent.USER_ROLE_CHANGED, new Document("success", success).append("errors", errorNames));
	}

	public void logQuickShareInvitationOpened(Object resourceId) {
		fire(TelemetryEvent.QUICK_SHARE_INVITATION_OPENED, new Document("resource", label(resourceId)));
	}

	/**
	 * @param recipientCount how many users the resource was offered to
	 * @param sent whether the invitation went out
	 */
	public void logOnQuickShareInvitationSent(Object resourceId, int recipientCount, boolean sent) {
		// The resource goes through label; only the recipient count is stored, not the recipients
		// themselves.
		fire(TelemetryEvent.QUICK_SHARE_INVITATION_SENT, new Document("resource", label(resourceId))
				.append("recipients", recipientCount)
				.append("sent", sent));
	}

	/**
	 * @param folderInvitation true for a shared-folder invitation, false for a quick-share request
	 * @param shareType the kind of shared resource
	 * @param success whether the acceptance (of all of them, in bulk) succeeded
	 * @param bulk whether all pending invitations were accepted at once
	 */
	public void logQuickShareAcceptInvite(boolean folderInvitation, Object shareType, boolean success, boolean bulk) {
		fire(TelemetryEvent.QUICK_SHARE_INVITE_ACCEPTED, invitation(folderInvitation, shareType, success, bulk));
	}

	/** The same details as {@link #logQuickShareAcceptInvite}, for declining. */
	public void logQuickShareRejectInvite(boolean folderInvitation, Object shareType, boolean success, boolean bulk) {
		fire(TelemetryEvent.QUICK_SHARE_INVITE_REJECTED, invitation(folderInvitation, shareType, success, bulk));
	}

	/**
	 * Shared by accept and reject, so both events carry the same four keys.
	 */
	private static Document invitation(boolean folderInvitation, Object shareType, boolean success, boolean bulk) {
		return new Document("folderInvitation", folderInvitation)
				.append("shareType", label(shareType))
				.append("success", success)
				.append("bulk", bulk);
	}

	////////////////////////////////////////////////////////////////////
	// ONBOARDING, TOURS AND NOTIFICATIONS

	/**
	 * @param tour the workspace the tour covers
	 * @param timeSpentPerStep the time spent on each step, in milliseconds
	 */
	public void logFeatureTourUsage(WorkspaceMode tour, long[] timeSpentPerStep) {
		// Copies the step times into a boxed list in step order; a null array gives an empty list,
		// so the key is always present.
		List<Long> times = new ArrayList<>();
		if (timeSpentPerStep != null) {
			for (long time : timeSpentPerStep) {
				times.add(time);
			}
		}
		fire(TelemetryEvent.FEATURE_TOUR_USED, new Document("tour", label(tour)).append("timeSpentPerStep", times));
	}

	public void logInAppBannerShown(String notificationId, Object message) {
		// The notification id is stored as given; the message goes through label.
		fire(TelemetryEvent.IN_APP_BANNER_SHOWN, new Document("id", notificationId).append("message", label(message)));
	}

	public void logInAppRegistrationBrowserLaunch() {
		fire(TelemetryEvent.IN_APP_REGISTRATION_BROWSER_LAUNCHED);
	}

	/** The quickstart page's link to the hosted-database service was opened. */
	public void logOpenedMongoAtlasLinkFromQuickstartPage() {
		fire(TelemetryEvent.QUICKSTART_CLOUD_LINK_OPENED);
	}

	////////////////////////////////////////////////////////////////////
	// DISPATCH

	private void fire(TelemetryEvent event) {
		// A fresh Document is needed because fire appends the common keys to whatever it receives.
		fire(event, new Document());
	}

	/**
	 * Adds the common details and hands the event to each listener. A failing listener is logged
	 * and does not keep the event from the others, nor fail the feature that reported it.
	 */
	private void fire(TelemetryEvent event, Document data) {
		// Mutates the given Document, so a caller's own Document ends up with these keys too.
		// Every listener receives this same instance, so a listener that changes it alters what
		// later listeners see.
		data.append("appVersion", appVersion)
				.append("licenseType", licenseType)
				.append("timestamp", new Date());
		// Listeners run one after another in the order they were first added, so a slow listener
		// delays the feature that reported the event.
		for (TelemetryListener listener : listeners) {
			try {
				listener.receive(event, data);
			} catch (RuntimeException e) {
				// Only RuntimeException is caught; an Error thrown by a listener still reaches the
				// reporting feature and stops the remaining listeners.
				Logger.warn(e, "Telemetry listener {} failed on event {}", listener.getClass().getName(), event);
			}
		}
	}

	/** The text form of a feature value: an enum constant's name, or its toString. */
	private static String label(Object value) {
		if (value == null) {
			return null;
		}
		// Checked before toString, so an enum constant with an overridden toString is still
		// recorded by name(); for example TimeUnit.SECONDS gives SECONDS.
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		// Any other object, a String included, is recorded by its toString.
		return value.toString();
	}

	private static String extension(String fileName) {
		// FilenameUtils.getExtension takes the text after the last dot of the last path part:
		// Notes.SQL gives sql, archive.tar.gz gives gz, and a name without a dot gives an empty
		// string.
		return fileName == null ? null : FilenameUtils.getExtension(fileName).toLowerCase();
	}
}
