/*
 * Keeps preferences in one map of file-ready values: strings, booleans, Integer, Long or Double,
 * lists, and maps with string keys. The map starts as a copy of DEFAULTS and is overlaid with the
 * file. Every write is normalized and compared with the stored value, and only a real change is
 * recorded in changedKeys. save() snapshots under lock, writes through a temporary file under
 * writeLock, and then gives the changed names to the handlers outside both locks. Sections are
 * nested maps edited entry by entry. Dismissed notifications live apart in a typed map that is
 * written with the class names of its keys and values.
 */
package t3.utils.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import t3.common.net.proxy.ProxyConfig;
import t3.utils.prefs.DialogSizeStore;
import t3.utils.store.display.DisplaySettings;
import t3.utils.security.EncryptionTypes;
import t3.utils.store.keys.PreferenceKey;

/**
 * The program's preferences: one shared instance ({@link #getInstance()}) kept as a JSON object in
 * {@value #FILE_NAME} in the settings folder. Every getter falls back to a default when nothing is
 * stored; {@code new AppPreferences()} holds the defaults only and is bound to no file.
 * <p>
 * Changes stay in memory until {@link #save()}, which writes the file and then tells the change
 * handlers which keys changed since the previous save. Unsaved changes are also written when the
 * program exits. Besides the single values there are sections of free-form entries (pane sizes,
 * counters, dialog answers...) reached through the {@code get...} section accessors.
 */
public class AppPreferences {

	/** File name of the shared preferences in the settings folder. */
	static final String FILE_NAME = "preferences.json";

	/**
	 * serializeNulls keeps names whose value is null, such as sortField, in the file, so reloading
	 * puts null back instead of losing the name.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();

	// --- Appearance and layout
	static final String THEME_NAME = "themeName";
	static final String TOOLBAR_ICON_SIZE = "toolbarIconSize";
	static final String TOOLBAR_TEXT_SHOWN = "toolbarTextShown";
	static final String QUICKSTART_ENABLED = "quickstartEnabled";
	static final String INLINE_DIALOGS = "inlineDialogs";
	static final String LAST_SHOWN_VERSION = "lastShownVersion";
	static final String SHOW_WHATS_NEW = "showWhatsNew";
	static final String MY_RESOURCES_VISIBLE = "myResourcesVisible";
	static final String SHOW_COLLECTION_IN_TITLE = "showCollectionInTitle";

	// --- Documents and queries
	static final String DEFAULT_VIEW = "defaultView";
	static final String DEFAULT_RESULT_VIEW = "defaultResultView";
	static final String DEFAULT_PAGE_SIZE = "defaultPageSize";
	static final String BATCH_SIZE = "batchSize";
	static final String ID_GENERATION_TYPE = "idGenerationType";
	static final String ZONE_ID = "zoneId";
	static final String SHOW_QUERY_OPTIONS = "showQueryOptions";
	static final String AUTO_SUGGEST = "autoSuggest";
	static final String AUTO_EXECUTE = "autoExecute";
	static final String REFRESH_ON_RESTORE = "refreshOnRestore";
	static final String SQL_AUTO_PROPOSALS = "sqlAutoProposals";
	static final String VALUE_SEARCH_FILTERED = "valueSearchFiltered";

	// --- Connection manager and connection tree
	static final String SHOW_ON_STARTUP = "showOnStartup";
	static final String AUTO_CREATE_CONNECTION = "autoCreateConnection";
	static final String SORT_FIELD = "sortField";
	static final String SORT_DIRECTION = "sortDirection";
	static final String SHOW_TYPE_ICONS_TREE_VIEW = "showTypeIconsTreeView";
	static final String SHOW_TYPE_COLORS_TREE_VIEW = "showTypeColorsTreeView";
	static final String NUM_CHILDREN_TREE_VIEW = "numChildrenTreeView";
	static final String SHOW_FUNCTIONS_IN_CONNECTION_TREE = "showFunctionsInConnectionTree";
	static final String SHOW_USERS_IN_CONNECTION_TREE = "showUsersInConnectionTree";
	static final String SHOW_ROLES_IN_CONNECTION_TREE = "showRolesInConnectionTree";

	// --- Onboarding, tutorials and session
	static final String HAS_FINISHED_ONBOARDING = "hasFinishedOnboarding";
	static final String HAS_IMPORTED_CONNECTIONS = "hasImportedConnections";
	static final String KEY_STORE_TYPE = "keyStoreType";
	static final String KEY_STORE_CHECK = "keyStoreCheck";
	static final String AGGREGATION_TUTORIAL_DONT_SHOW_AGAIN = "aggregationTutorialDontShowAgain";
	static final String DATA_MASKING_TUTORIAL_DONT_SHOW_AGAIN = "dataMaskingTutorialDontShowAgain";
	static final String MIGRATION_TO_SQL_TUTORIAL_DONT_SHOW_AGAIN = "migrationToSqlTutorialDontShowAgain";
	static final String MIGRATION_FROM_SQL_TUTORIAL_DONT_SHOW_AGAIN = "migrationFromSqlTutorialDontShowAgain";
	static final String RESCHEMA_TUTORIAL_DONT_SHOW_AGAIN = "reschemaTutorialDontShowAgain";
	static final String SAVE_APPLICATION_STATE = "saveApplicationState";
	static final String SAVE_APPLICATION_STATE_DEFAULT = "saveApplicationStateDefault";
	static final String ACCEPTED_EULA_VERSIONS = "acceptedEulaVersions";
	static final String PROXY_SETTINGS = "proxySettings";

	// --- Online services and the AI helper
	static final String CHECK_FOR_UPDATES = "checkForUpdates";
	static final String SEND_ANONYMOUS_TELEMETRY_DATA = "sendAnonymousTelemetryData";
	static final String AI_HELPER_ENABLED = "aiHelperEnabled";
	static final String AUTO_SCAN = "autoScan";

	// --- Installation, licence and account
	static final String INSTALL_ID = "installId";
	static final String LICENSE_PATH = "licensePath";
	static final String LICENSE_KEY = "licenseKey";
	static final String FIRST_NAME = "firstName";
	static final String LAST_NAME = "lastName";
	static final String EMAIL = "email";
	static final String WELCOME_DATE = "welcomeDate";
	static final String LAST_CHECK_DATE = "lastCheckDate";
	static final String CACHE_DELETABLE = "cacheDeletable";
	static final String ENCRYPTION_ALGORITHM = "encryptionAlgorithm";

	// --- Query history
	static final String DATABASE_VERSION = "databaseVersion";
	static final String PURGE_BY_SIZE_ENABLED = "purgeBySizeEnabled";
	static final String SIZE_LIMIT = "sizeLimit";
	static final String PURGE_BY_DATE_ENABLED = "purgeByDateEnabled";
	static final String DATE_LIMIT = "dateLimit";
	static final String CLEARING_ON_EXIT = "clearingOnExit";
	static final String CLEARING_ON_START = "clearingOnStart";

	// --- Sections of free-form entries
	static final String PANE_SIZES = "paneSizes";
	static final String LAYOUTS = "layouts";
	static final String GENERAL = "general";
	static final String UI_STATE = "uiState";
	static final String COUNTERS = "counters";
	static final String SETTINGS = "settings";
	static final String FEATURE_TOUR_STATE = "featureTourState";
	static final String SASH_WEIGHTS = "sashWeights";
	static final String DIALOG_ANSWERS = "dialogAnswers";
	static final String DIALOG_SIZES = "dialogSizes";
	static final String SAVED_SELECTIONS = "savedSelections";
	static final String CONNECTION_MANAGER_STATE = "connectionManagerState";
	/** Dismissed banner notifications; kept with the type of each key and value. */
	static final String DISMISSED_NOTIFICATIONS = "dismissedNotifications";

	/** The preference names AI helper settings depend on, for {@link #affectsAiSettings(List)}. */
	private static final List<String> AI_KEYS = List.of(AI_HELPER_ENABLED, AUTO_SCAN, "aiHelperTemperature", "aiHelperModelName");

	/**
	 * Unmodifiable and built once. Each instance starts from a deep copy, so editing a section of
	 * one instance never reaches the defaults or another instance.
	 */
	private static final Map<String, Object> DEFAULTS = createDefaults();

	/**
	 * Guards values, changedKeys, unsaved and dialogSizeStore. Getters take only this lock, so
	 * they are never held up by disk writes.
	 */
	private final Object lock = new Object();
	/**
	 * Serializes file writes. It is always taken before lock, never inside it, and the disk I/O
	 * itself runs holding only writeLock.
	 */
	private final Object writeLock = new Object();
	private final Path file;
	private final Map<String, Object> values = new LinkedHashMap<>();
	/**
	 * Kept apart from values because its keys and values are arbitrary objects, not file values.
	 * Iterating it must hold its monitor, as encodeDismissed and entrySet do. Where both are
	 * needed, lock is taken first.
	 */
	private final Map<Object, Object> dismissedNotifications = Collections.synchronizedMap(new LinkedHashMap<>());
	/**
	 * Names changed since the last save, in first-change order; a name appears once however often
	 * it changes.
	 */
	private final Set<String> changedKeys = new LinkedHashSet<>();
	/**
	 * Copy-on-write, so save can walk the handlers while others add or remove them, without a
	 * lock. The same handler added twice is called twice.
	 */
	private final List<ChangeHandler> changeHandlers = new CopyOnWriteArrayList<>();
	/**
	 * True while memory holds changes not yet on disk. changed() and a failed write set it; taking
	 * a snapshot for writing clears it.
	 */
	private boolean unsaved;
	/**
	 * Created on first use under lock and then reused, so all callers share one DialogSizeStore.
	 */
	private DialogSizeStore dialogSizeStore;

	/**
	 * Preferences holding the defaults only, bound to no file: {@link #save()} writes nothing.
	 */
	public AppPreferences() {
		this(null);
	}

	private AppPreferences(Path file) {
		this.file = file;
		// A deep copy, because putSectionValue edits section maps in place and must not touch
		// DEFAULTS.
		values.putAll(copyValue(DEFAULTS));
	}

	/**
	 * Every name given a default here is always present in values and so appears in toMap and in
	 * the file. Null defaults, such as sortField and saveApplicationState, mean that nothing has
	 * been chosen yet.
	 */
	private static Map<String, Object> createDefaults() {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put(THEME_NAME, "Light");
		d.put(TOOLBAR_ICON_SIZE, 32);
		d.put(TOOLBAR_TEXT_SHOWN, true);
		d.put(QUICKSTART_ENABLED, true);
		d.put(LAST_SHOWN_VERSION, "");
		d.put(SHOW_WHATS_NEW, true);
		d.put(MY_RESOURCES_VISIBLE, true);
		d.put(SHOW_COLLECTION_IN_TITLE, true);

		d.put(DEFAULT_VIEW, ActiveView.COLLECTION_VIEW.name());
		d.put(DEFAULT_RESULT_VIEW, DisplaySettings.TABLE_VIEW.name());
		d.put(DEFAULT_PAGE_SIZE, 50);
		d.put(BATCH_SIZE, 100);
		d.put(ID_GENERATION_TYPE, IdGenerationType.OBJECT_ID.name());
		d.put(ZONE_ID, "UTC");
		d.put(SHOW_QUERY_OPTIONS, false);
		d.put(AUTO_SUGGEST, true);
		d.put(AUTO_EXECUTE, true);
		d.put(REFRESH_ON_RESTORE, false);
		d.put(SQL_AUTO_PROPOSALS, true);
		d.put(VALUE_SEARCH_FILTERED, false);

		d.put(SHOW_ON_STARTUP, true);
		d.put(AUTO_CREATE_CONNECTION, true);
		d.put(SORT_FIELD, null);
		d.put(SORT_DIRECTION, 0);
		d.put(SHOW_TYPE_ICONS_TREE_VIEW, true);
		d.put(SHOW_TYPE_COLORS_TREE_VIEW, true);
		d.put(NUM_CHILDREN_TREE_VIEW, 50);
		d.put(SHOW_FUNCTIONS_IN_CONNECTION_TREE, true);
		d.put(SHOW_USERS_IN_CONNECTION_TREE, true);
		d.put(SHOW_ROLES_IN_CONNECTION_TREE, true);

		d.put(HAS_FINISHED_ONBOARDING, false);
		d.put(HAS_IMPORTED_CONNECTIONS, false);
		d.put(AGGREGATION_TUTORIAL_DONT_SHOW_AGAIN, false);
		d.put(DATA_MASKING_TUTORIAL_DONT_SHOW_AGAIN, false);
		d.put(MIGRATION_TO_SQL_TUTORIAL_DONT_SHOW_AGAIN, false);
		d.put(MIGRATION_FROM_SQL_TUTORIAL_DONT_SHOW_AGAIN, false);
		d.put(RESCHEMA_TUTORIAL_DONT_SHOW_AGAIN, false);
		d.put(SAVE_APPLICATION_STATE, null);
		d.put(SAVE_APPLICATION_STATE_DEFAULT, true);
		d.put(ACCEPTED_EULA_VERSIONS, new ArrayList<>());

		d.put(CHECK_FOR_UPDATES, true);
		d.put(SEND_ANONYMOUS_TELEMETRY_DATA, false);
		d.put(AI_HELPER_ENABLED, true);
		d.put(AUTO_SCAN, true);

		d.put(INSTALL_ID, "");
		d.put(LICENSE_PATH, "");
		d.put(LICENSE_KEY, "");
		d.put(FIRST_NAME, "");
		d.put(LAST_NAME, "");
		d.put(EMAIL, "");
		d.put(WELCOME_DATE, "");
		d.put(LAST_CHECK_DATE, "");
		d.put(CACHE_DELETABLE, true);
		d.put(ENCRYPTION_ALGORITHM, EncryptionTypes.getDefault().name());

		d.put(DATABASE_VERSION, 0);
		d.put(PURGE_BY_SIZE_ENABLED, false);
		d.put(SIZE_LIMIT, "1:GB");
		d.put(PURGE_BY_DATE_ENABLED, false);
		d.put(DATE_LIMIT, "3:Month(s)");
		d.put(CLEARING_ON_EXIT, false);
		d.put(CLEARING_ON_START, false);

		// The variant keys are added after the fixed names, so a PreferenceKey with the same name
		// as a fixed one replaces its default.
		for (PreferenceKey key : PreferenceKey.values()) {
			d.put(key.getKey(), key.getDefaultValue());
		}
		// Sections start as empty maps, so a fresh instance writes them as {} and toMap always
		// lists them.
		for (String section : List.of(PANE_SIZES, LAYOUTS, GENERAL, UI_STATE, COUNTERS, SETTINGS, FEATURE_TOUR_STATE,
				SASH_WEIGHTS, DIALOG_ANSWERS, DIALOG_SIZES, SAVED_SELECTIONS, CONNECTION_MANAGER_STATE)) {
			d.put(section, new LinkedHashMap<>());
		}
		return Collections.unmodifiableMap(d);
	}

	// ------------------------------------------------------------------ instances

	/** Creates the shared instance on first use, loaded from the settings folder. */
	private static final class Holder {
		/**
		 * Holder idiom: the JVM runs createShared once, on the first getInstance, and class
		 * initialization makes that thread-safe without explicit locking.
		 */
		static final AppPreferences INSTANCE = createShared();

		private static AppPreferences createShared() {
			// The constructor seeds the defaults before load overlays the file's values.
			AppPreferences preferences = new AppPreferences(AppPaths.resolve(FILE_NAME));
			// Loading tracks no changes and leaves unsaved false, so the exit hook writes only
			// changes made after this point.
			preferences.load();
			Thread hook = new Thread(preferences::writeIfUnsaved, "preferences-save");
			try {
				// addShutdownHook throws IllegalStateException once the JVM is already exiting.
				// The instance is still returned, just without an exit-time write.
				Runtime.getRuntime().addShutdownHook(hook);
			} catch (IllegalStateException e) {
				// Already shutting down: nothing can change any more.
			}
			return preferences;
		}
	}

	/** The shared preferences. */
	public static AppPreferences getInstance() {
		// The first call triggers Holder's initialization, which reads the file; every later call
		// returns the same object.
		return Holder.INSTANCE;
	}

	/** Same as {@link #getInstance()}. */
	public static AppPreferences instance() {
		return getInstance();
	}

	/** Same as {@link #getInstance()}. */
	public static AppPreferences get() {
		return getInstance();
	}

	/** Same as {@link #getInstance()}. */
	public static AppPreferences current() {
		return getInstance();
	}

	/** Same as {@link #getInstance()}. */
	public static AppPreferences getPreferences() {
		return getInstance();
	}

	/** Fresh preferences holding the defaults, bound to no file. */
	public static AppPreferences defaults() {
		// A new instance on each call. Its changes reach neither the shared instance nor the file.
		return new AppPreferences();
	}

	/**
	 * True when a list of changed preference names holds one the AI helper depends on.
	 */
	public static boolean affectsAiSettings(List changes) {
		// A raw List, so any list can be passed. contains uses equals, so only String entries can
		// match the names in AI_KEYS.
		if (changes == null) {
			return false;
		}
		for (String key : AI_KEYS) {
			if (changes.contains(key)) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ loading, saving, listeners

	/**
	 * Reads the file over the defaults. A missing file leaves the defaults; an unreadable one is
	 * logged and also leaves the defaults.
	 */
	private void load() {
		// Without a file the defaults stay. The file is created by the first save that writes.
		if (file == null || !Files.exists(file)) {
			return;
		}
		try {
			// readString throws on malformed UTF-8 and parseString on malformed JSON; both end in
			// the catch below.
			JsonElement parsed = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
			if (!parsed.isJsonObject()) {
				// A top-level array or primitive is ignored as a whole, and the defaults stay.
				Logger.warn("Ignoring preferences file {}: not a JSON object", file);
				return;
			}
			Map<String, Object> stored = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> entry : parsed.getAsJsonObject().entrySet()) {
				// Values go through fromJson, so numbers arrive normalized. For example, 32.0 in
				// the file becomes Integer 32 and equals the default.
				stored.put(entry.getKey(), fromJson(entry.getValue()));
			}
			synchronized (lock) {
				// Values read from disk are neither reported as changes nor mark the instance
				// unsaved. Names the defaults lack are kept as well, so they are written back on
				// the next save.
				applyMap(stored, false);
			}
		} catch (IOException | RuntimeException e) {
			// The file is left as it is here; only a later successful save replaces it.
			Logger.warn(e, "Cannot read preferences from {}", file);
		}
	}

	/**
	 * Writes the preferences to the file, then tells the change handlers which keys changed since
	 * the previous save (when any did).
	 */
	public void save() {
		// writeLock is held across snapshot and write, so concurrent saves write their files in
		// snapshot order.
		Set<String> changed;
		synchronized (writeLock) {
			JsonObject snapshot;
			// Snapshot, changed names and unsaved flag are taken together. A set() racing with
			// save therefore lands either in this snapshot and its notification, or in changedKeys
			// for the next save.
			synchronized (lock) {
				snapshot = toJson();
				changed = new LinkedHashSet<>(changedKeys);
				changedKeys.clear();
				unsaved = false;
			}
			write(snapshot);
		}
		// Handlers run on the calling thread after the write, outside both locks, so a handler may
		// read or even set preferences. A handler that throws is logged, and the rest still run.
		if (!changed.isEmpty()) {
			Set<String> keys = Collections.unmodifiableSet(changed);
			for (ChangeHandler handler : changeHandlers) {
				try {
					handler.onChange(keys);
				} catch (RuntimeException e) {
					Logger.error(e, "Preference change handler failed");
				}
			}
		}
	}

	/** Same as {@link #save()}. */
	public void flush() {
		save();
	}

	/** Writes pending changes without telling the handlers; run when the program exits. */
	private void writeIfUnsaved() {
		// Uses the same lock order as save, so an exit-time write cannot interleave with a save in
		// progress.
		synchronized (writeLock) {
			JsonObject snapshot;
			synchronized (lock) {
				// With nothing pending, exiting leaves the file untouched.
				if (!unsaved) {
					return;
				}
				snapshot = toJson();
				unsaved = false;
			}
			write(snapshot);
		}
	}

	/** Replaces the file through a temporary file, so a failed write keeps the previous file. */
	private void write(JsonObject snapshot) {
		// Instances bound to no file keep everything in memory, and write does nothing.
		if (file == null) {
			return;
		}
		try {
			Path target = file.toAbsolutePath();
			// An absolute path always has a parent. createDirectories and createTempFile therefore
			// have a folder to use even when the file was given as a bare name.
			Files.createDirectories(target.getParent());
			// The temporary file sits in the target's own folder, so the move stays on one file
			// system, where an atomic rename is possible.
			Path temp = Files.createTempFile(target.getParent(), FILE_NAME, ".tmp");
			try {
				Files.writeString(temp, GSON.toJson(snapshot), StandardCharsets.UTF_8);
				try {
					// Readers see either the whole old file or the whole new one. Where the file
					// system cannot rename atomically, a plain replacing move is used.
					Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
				} catch (AtomicMoveNotSupportedException e) {
					Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
				}
			} finally {
				// After a successful move the temporary path is gone and this does nothing; after
				// a failure it removes the leftover file.
				Files.deleteIfExists(temp);
			}
		} catch (IOException | RuntimeException e) {
			// A failed write marks the preferences unsaved again, so the exit hook tries once more
			// with the latest values.
			synchronized (lock) {
				unsaved = true;
			}
			Logger.error(e, "Cannot write preferences to {}", file);
		}
	}

	/** Registers a handler told about changed keys on every {@link #save()}. */
	public void addChangeHandler(ChangeHandler handler) {
		// Null is rejected here, so save never calls a null handler.
		changeHandlers.add(Objects.requireNonNull(handler));
	}

	public void removeChangeHandler(ChangeHandler handler) {
		changeHandlers.remove(handler);
	}

	/** Same as {@link #addChangeHandler(ChangeHandler)}. */
	public void addListener(ChangeHandler listener) {
		addChangeHandler(listener);
	}

	/** Same as {@link #removeChangeHandler(ChangeHandler)}. */
	public void removeListener(ChangeHandler listener) {
		removeChangeHandler(listener);
	}

	/**
	 * All preferences as plain values (strings, numbers, booleans, lists and maps), every known
	 * name included; the map is a copy.
	 */
	public Map toMap() {
		// A deep copy that callers may edit freely. Dismissed notifications appear in their
		// encoded list form, which loadFromMap accepts back.
		synchronized (lock) {
			Map<String, Object> map = copyValue(values);
			map.put(DISMISSED_NOTIFICATIONS, encodeDismissed());
			return map;
		}
	}

	/**
	 * Takes the values of a map such as {@link #toMap()} gives; names the map lacks keep their
	 * values. Changed names are reported to the handlers on the next {@link #save()}.
	 */
	public void loadFromMap(Map map) {
		// Values are normalized before the comparison in applyMap. Passing back toMap's own result
		// changes nothing and reports no names.
		Map<String, Object> incoming = new LinkedHashMap<>();
		for (Object entry : map.entrySet()) {
			Map.Entry e = (Map.Entry) entry;
			incoming.put(String.valueOf(e.getKey()), normalize(e.getValue()));
		}
		synchronized (lock) {
			// Unlike load, these names become pending changes and make the instance unsaved.
			applyMap(incoming, true);
		}
	}

	/** Puts the values under the lock; tracked changes are reported on the next save. */
	private void applyMap(Map<String, Object> incoming, boolean track) {
		for (Map.Entry<String, Object> e : incoming.entrySet()) {
			// Dismissed notifications are decoded and replaced as a whole, and only when the
			// decoded map differs. Entries that cannot be decoded are dropped, so the replacement
			// can hold fewer entries than were given.
			if (DISMISSED_NOTIFICATIONS.equals(e.getKey())) {
				Map<Object, Object> decoded = decodeDismissed(e.getValue());
				if (!decoded.equals(new LinkedHashMap<>(dismissedNotifications))) {
					dismissedNotifications.clear();
					dismissedNotifications.putAll(decoded);
					if (track) {
						changed(DISMISSED_NOTIFICATIONS);
					}
				}
			} else if (!values.containsKey(e.getKey()) || !Objects.equals(values.get(e.getKey()), e.getValue())) {
				values.put(e.getKey(), e.getValue());
				if (track) {
					changed(e.getKey());
				}
			}
		}
	}

	/** Call with the lock held. */
	private void changed(String key) {
		// Called with lock held wherever a value changes, which keeps changedKeys and unsaved in
		// step.
		changedKeys.add(key);
		unsaved = true;
	}

	private JsonObject toJson() {
		// toJsonTree walks the live maps, so both callers run this under lock.
		JsonObject json = GSON.toJsonTree(values).getAsJsonObject();
		json.add(DISMISSED_NOTIFICATIONS, GSON.toJsonTree(encodeDismissed()));
		return json;
	}

	// ------------------------------------------------------------------ value access

	private Object value(String key) {
		synchronized (lock) {
			// DEFAULTS is consulted only for names missing from values. A name stored as null
			// returns null, not its default.
			return values.containsKey(key) ? values.get(key) : DEFAULTS.get(key);
		}
	}

	private void set(String key, Object value) {
		// Normalized outside the lock because it may walk large maps. The comparison then makes
		// setting an equal value record nothing; for example 50L over a stored Integer 50
		// normalizes to 50 and is equal.
		Object normalized = normalize(value);
		synchronized (lock) {
			if (!values.containsKey(key) || !Objects.equals(values.get(key), normalized)) {
				values.put(key, normalized);
				changed(key);
			}
		}
	}

	private String string(String key) {
		Object value = value(key);
		// Any stored type becomes its text, so Integer 32 gives "32"; null stays null.
		return value == null ? null : String.valueOf(value);
	}

	private boolean bool(String key) {
		// A value that is neither Boolean nor non-blank text gives the default's boolean, then
		// false. For example, 1 under autoSuggest reads as true, its default, and "no" reads as
		// false.
		return toBoolean(value(key), toBoolean(DEFAULTS.get(key), false));
	}

	private int integer(String key) {
		// Text that is not a number, or another type, gives the default, so "abc" under
		// defaultPageSize gives 50. A stored 50.7 is truncated to 50.
		return toInt(value(key), toInt(DEFAULTS.get(key), 0));
	}

	private <E extends Enum<E>> E enumValue(String key, Class<E> type) {
		// The default must name a constant of type, since valueOf runs on it first. An unknown
		// stored name then gives that default.
		E fallback = Enum.valueOf(type, (String) DEFAULTS.get(key));
		String name = string(key);
		if (name == null) {
			return fallback;
		}
		try {
			return Enum.valueOf(type, name);
		} catch (IllegalArgumentException e) {
			return fallback;
		}
	}

	/** The value of one entry of a section, or null. */
	Object getSectionValue(String section, String key) {
		synchronized (lock) {
			// A non-map value under the section name reads as no entry instead of throwing.
			Object map = values.get(section);
			return map instanceof Map ? ((Map) map).get(key) : null;
		}
	}

	/** Sets (or, for null, removes) one entry of a section. */
	void putSectionValue(String section, String key, Object value) {
		// Normalized before locking, as in set().
		Object normalized = normalize(value);
		synchronized (lock) {
			Object current = values.get(section);
			Map<String, Object> map;
			// The section map is edited in place. Every map in values is an instance-owned
			// LinkedHashMap made by copyValue, normalize or fromJson, never a caller's map.
			if (current instanceof Map) {
				map = (Map<String, Object>) current;
			} else {
				map = new LinkedHashMap<>();
				values.put(section, map);
			}
			boolean present = map.containsKey(key);
			// Null removes the entry. changed() records the section's name, not the entry key, so
			// handlers see "paneSizes" whichever pane changed.
			if (normalized == null) {
				if (present) {
					map.remove(key);
					changed(section);
				}
			} else if (!present || !Objects.equals(map.get(key), normalized)) {
				map.put(key, normalized);
				changed(section);
			}
		}
	}

	/**
	 * Only Boolean and non-blank text count. parseBoolean ignores case, and anything but "true" is
	 * false, so " TRUE " gives true and "yes" gives false.
	 */
	static boolean toBoolean(Object value, boolean fallback) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof String && !((String) value).isBlank()) {
			return Boolean.parseBoolean(((String) value).trim());
		}
		return fallback;
	}

	/**
	 * Numbers are truncated, not rounded, so 2.9 gives 2. Text is trimmed and parsed as a decimal
	 * int.
	 */
	static int toInt(Object value, int fallback) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}
		return fallback;
	}

	/**
	 * One element that is not a number makes the whole result the fallback, so [1, "2"] gives
	 * fallback, not a partial array. An empty list gives an empty array.
	 */
	static int[] toIntArray(Object value, int[] fallback) {
		if (!(value instanceof List)) {
			return fallback;
		}
		List list = (List) value;
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			Object element = list.get(i);
			if (!(element instanceof Number)) {
				return fallback;
			}
			result[i] = ((Number) element).intValue();
		}
		return result;
	}

	/**
	 * Turns a value into what the file can hold: maps with string keys, lists, strings, booleans
	 * and numbers (whole numbers as Integer or Long). Enums are kept by name, arrays and other
	 * collections become lists, anything else its string form.
	 */
	static Object normalize(Object value) {
		if (value == null || value instanceof String || value instanceof Boolean) {
			return value;
		}
		if (value instanceof Number) {
			Number number = (Number) value;
			double d = number.doubleValue();
			// Non-floating types always take the whole-number path. Double and Float take it only
			// when integral and finite, so NaN and the infinities stay Double.
			if (!(value instanceof Double || value instanceof Float) || (d == Math.rint(d) && !Double.isInfinite(d))) {
				long l = number.longValue();
				// Whole numbers become Integer when they fit, so 3L, (short) 3 and 3.0 all store
				// as Integer 3 and compare equal. 3000000000L is outside the int range and stays
				// Long.
				if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
					return (int) l;
				}
				return l;
			}
			// Non-integral values stay Double. A Float widens exactly, so 0.1f becomes
			// 0.10000000149011612.
			return d;
		}
		if (value instanceof Enum) {
			return ((Enum) value).name();
		}
		// Keys become text with String.valueOf, so keys 1 and "1" fall into one entry, and the
		// later one wins.
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Object entry : ((Map) value).entrySet()) {
				Map.Entry e = (Map.Entry) entry;
				map.put(String.valueOf(e.getKey()), normalize(e.getValue()));
			}
			return map;
		}
		// Sets and other collections become lists in their iteration order.
		if (value instanceof Collection) {
			List<Object> list = new ArrayList<>();
			for (Object element : (Collection) value) {
				list.add(normalize(element));
			}
			return list;
		}
		// Primitive arrays included: Array.get boxes each element, so an int[] {3, 4} becomes the
		// list [3, 4], which toIntArray turns back.
		if (value.getClass().isArray()) {
			List<Object> list = new ArrayList<>();
			for (int i = 0; i < Array.getLength(value); i++) {
				list.add(normalize(Array.get(value, i)));
			}
			return list;
		}
		if (value instanceof JsonElement) {
			return fromJson((JsonElement) value);
		}
		// Anything else is stored as its toString, so it reads back as text, not as its original
		// type.
		return String.valueOf(value);
	}

	/** A deep copy of a normalized value, so callers never share the stored maps and lists. */
	private static <T> T copyValue(T value) {
		// Only maps and lists are copied. Strings, numbers and booleans are immutable and shared,
		// and values never holds other mutable objects.
		if (value instanceof Map) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Object entry : ((Map) value).entrySet()) {
				Map.Entry e = (Map.Entry) entry;
				map.put(String.valueOf(e.getKey()), copyValue(e.getValue()));
			}
			return (T) map;
		}
		if (value instanceof List) {
			List<Object> list = new ArrayList<>();
			for (Object element : (List) value) {
				list.add(copyValue(element));
			}
			return (T) list;
		}
		return value;
	}

	private static Object fromJson(JsonElement json) {
		if (json == null || json.isJsonNull()) {
			return null;
		}
		if (json.isJsonObject()) {
			Map<String, Object> map = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
				map.put(e.getKey(), fromJson(e.getValue()));
			}
			return map;
		}
		if (json.isJsonArray()) {
			List<Object> list = new ArrayList<>();
			for (JsonElement element : json.getAsJsonArray()) {
				list.add(fromJson(element));
			}
			return list;
		}
		JsonPrimitive primitive = json.getAsJsonPrimitive();
		if (primitive.isBoolean()) {
			return primitive.getAsBoolean();
		}
		if (primitive.isNumber()) {
			// Every JSON number is read as a double and then normalized, so 50 comes back as
			// Integer 50 and 2.5 as Double.
			return normalize(primitive.getAsDouble());
		}
		// Text stays text, including numbers that were quoted in the file; the typed getters parse
		// it when read.
		return primitive.getAsString();
	}

	/**
	 * The dismissed notifications as a list of entries naming the class of each key and value, so
	 * they read back as the same types. Entries that cannot be written are left out.
	 */
	private List<Object> encodeDismissed() {
		// Each entry becomes a map of keyType, key, valueType and value. For example, a String key
		// "n1" with a Long value 7 is written as keyType java.lang.String, key "n1", valueType
		// java.lang.Long, value 7.
		List<Object> entries = new ArrayList<>();
		// Holds the map's monitor for the whole loop, as iterating a Collections.synchronizedMap
		// requires.
		synchronized (dismissedNotifications) {
			for (Map.Entry<Object, Object> e : dismissedNotifications.entrySet()) {
				try {
					Map<String, Object> entry = new LinkedHashMap<>();
					entry.put("keyType", typeName(e.getKey()));
					entry.put("key", fromJson(GSON.toJsonTree(e.getKey())));
					entry.put("valueType", typeName(e.getValue()));
					entry.put("value", fromJson(GSON.toJsonTree(e.getValue())));
					entries.add(entry);
				} catch (RuntimeException ex) {
					Logger.warn(ex, "Cannot store dismissed notification {}", e.getKey());
				}
			}
		}
		return entries;
	}

	private static String typeName(Object value) {
		if (value == null) {
			return null;
		}
		// Enum constants with bodies are anonymous subclasses. getDeclaringClass names the enum
		// itself, so decoding can find the constant by name.
		return value instanceof Enum ? ((Enum) value).getDeclaringClass().getName() : value.getClass().getName();
	}

	/**
	 * Anything but a list gives an empty map. Elements are decoded one by one, so one unreadable
	 * entry does not lose the others.
	 */
	private static Map<Object, Object> decodeDismissed(Object stored) {
		Map<Object, Object> result = new LinkedHashMap<>();
		if (!(stored instanceof List)) {
			return result;
		}
		for (Object element : (List) stored) {
			if (!(element instanceof Map)) {
				continue;
			}
			Map entry = (Map) element;
			try {
				Object key = decodeTyped((String) entry.get("keyType"), entry.get("key"));
				// An entry whose key decodes to null is dropped; its value may still be null.
				if (key != null) {
					result.put(key, decodeTyped((String) entry.get("valueType"), entry.get("value")));
				}
			} catch (ClassNotFoundException | RuntimeException e) {
				Logger.warn(e, "Skipping a stored dismissed notification that cannot be read");
			}
		}
		return result;
	}

	private static Object decodeTyped(String type, Object value) throws ClassNotFoundException {
		// A missing type or value decodes to null.
		if (type == null || value == null) {
			return null;
		}
		// The class is looked up without being initialized, and Gson then rebuilds the value from
		// its JSON tree as that class.
		Class<?> cls = Class.forName(type, false, AppPreferences.class.getClassLoader());
		return GSON.fromJson(GSON.toJsonTree(value), cls);
	}

	/** True when the text is null, empty or only whitespace. */
	public boolean isBlank(String text) {
		return StringUtils.isBlank(text);
	}

	// ------------------------------------------------------------------ variants

	/** The variant stored for a variant preference, such as "A" or "B". */
	public String get(PreferenceKey key) {
		String value = string(key.getKey());
		// A blank stored value counts as unset and gives the key's own default.
		return StringUtils.isBlank(value) ? key.getDefaultValue() : value;
	}

	/** Same as {@link #get(PreferenceKey)}. */
	public String getExperiment(PreferenceKey key) {
		return get(key);
	}

	// ------------------------------------------------------------------ appearance and layout

	/** Name of the colour theme; a name containing "dark" selects the dark theme. */
	public String getThemeName() {
		return string(THEME_NAME);
	}

	/** Size of the global toolbar icons in pixels (0 for none). */
	public int getToolbarIconSize() {
		return integer(TOOLBAR_ICON_SIZE);
	}

	/**
	 * Writes the name getToolbarIconSize reads. Like the other setters it only records the change,
	 * and save() or the exit hook puts it in the file.
	 */
	public void setIconSize(int size) {
		set(TOOLBAR_ICON_SIZE, size);
	}

	public boolean isToolbarTextShown() {
		return bool(TOOLBAR_TEXT_SHOWN);
	}

	public void setTextShown(boolean shown) {
		set(TOOLBAR_TEXT_SHOWN, shown);
	}

	/** Whether the dialogs that panes open belong to the main window rather than to the pane's own shell. */
	public boolean isInlineDialogs() {
		// inlineDialogs has no entry in DEFAULTS, so this reads false until a value is set or
		// loaded.
		return bool(INLINE_DIALOGS);
	}

	public boolean isQuickstartEnabled() {
		return bool(QUICKSTART_ENABLED);
	}

	/** The program version the quickstart page was last shown for. */
	public void setLastShownVersion(String version) {
		set(LAST_SHOWN_VERSION, version);
	}

	/** Whether the "What's new" tab opens after an update. */
	public void setShowWhatsNew(boolean show) {
		set(SHOW_WHATS_NEW, show);
	}

	public void setMyResourcesVisible(boolean visible) {
		set(MY_RESOURCES_VISIBLE, visible);
	}

	public boolean isShowCollectionInTitle() {
		return bool(SHOW_COLLECTION_IN_TITLE);
	}

	/** Pane sizes by pane key, as int arrays. */
	public PreferenceSection getPaneSizes() {
		// A new PreferenceSection on each call, bound to this instance and the section name. The
		// entries themselves live in values under that name.
		return new PreferenceSection(this, PANE_SIZES);
	}

	/** Layout sizes by key, as int arrays. */
	public PreferenceSection getLayouts() {
		return new PreferenceSection(this, LAYOUTS);
	}

	/** Sash weights by key. */
	public PreferenceSection sashStore() {
		return new PreferenceSection(this, SASH_WEIGHTS);
	}

	/** Window-level switches by key, such as whether the global toolbar is hidden. */
	public PreferenceSection getSettings() {
		return new PreferenceSection(this, SETTINGS);
	}

	/** Sizes and locations of dialogs. */
	public DialogSizeStore getDialogSizeStore() {
		synchronized (lock) {
			if (dialogSizeStore == null) {
				// Unlike the other section accessors the store is cached, so every caller gets the
				// same DialogSizeStore.
				dialogSizeStore = new DialogSizeStore(new PreferenceSection(this, DIALOG_SIZES));
			}
			return dialogSizeStore;
		}
	}

	/** The answers remembered for "don't ask again" dialogs. */
	public DialogPreferences getDialogPrefs() {
		return new DialogPreferences(this, new PreferenceSection(this, DIALOG_ANSWERS));
	}

	// ------------------------------------------------------------------ documents and queries

	/** The view a collection opens in from the connection tree. */
	public ActiveView getDefaultView() {
		// An unknown stored name gives COLLECTION_VIEW, the default.
		return enumValue(DEFAULT_VIEW, ActiveView.class);
	}

	/**
	 * name() throws for a null view before anything is stored.
	 */
	public void setDefaultView(ActiveView view) {
		set(DEFAULT_VIEW, view.name());
	}

	/** What opening a node in the connection tree does; same as {@link #getDefaultView()}. */
	public ActiveView getDefaultOpenAction() {
		return getDefaultView();
	}

	/** How results are shown by default. */
	public DisplaySettings getDefaultResultView() {
		// An unknown stored name gives TABLE_VIEW, the default.
		return enumValue(DEFAULT_RESULT_VIEW, DisplaySettings.class);
	}

	public void setDefaultResultView(DisplaySettings view) {
		set(DEFAULT_RESULT_VIEW, view.name());
	}

	/** Same as {@link #getDefaultResultView()}. */
	public DisplaySettings getResultView() {
		return getDefaultResultView();
	}

	/** Same as {@link #getDefaultResultView()}. */
	public DisplaySettings getDisplaySettings() {
		return getDefaultResultView();
	}

	/** Documents per page when no connection gives its own page size. */
	public int getDefaultPageSize() {
		return integer(DEFAULT_PAGE_SIZE);
	}

	/** Same as {@link #getDefaultPageSize()}. */
	public int getPageSize() {
		return getDefaultPageSize();
	}

	/** Documents fetched per batch when no connection gives its own batch size. */
	public int getBatchSize() {
		return integer(BATCH_SIZE);
	}

	/** The "_id" a new document template starts with. */
	public IdGenerationType getIdGenerationType() {
		return enumValue(ID_GENERATION_TYPE, IdGenerationType.class);
	}

	/** The zone dates are shown in; an unknown zone name gives UTC. */
	public ZoneId getZoneId() {
		String zone = string(ZONE_ID);
		try {
			// ZoneOffset.UTC is itself a ZoneId. ZoneId.of also accepts offsets such as "+02:00",
			// and blank text gives UTC as well.
			return StringUtils.isBlank(zone) ? ZoneOffset.UTC : ZoneId.of(zone.trim());
		} catch (RuntimeException e) {
			return ZoneOffset.UTC;
		}
	}

	/** Same as {@link #getZoneId()}. */
	public ZoneId zone() {
		return getZoneId();
	}

	/** Whether the query options (projection, sort, skip, limit) start expanded. */
	public boolean isShowQueryOptions() {
		return bool(SHOW_QUERY_OPTIONS);
	}

	public boolean isAutoSuggest() {
		return bool(AUTO_SUGGEST);
	}

	public void setAutoSuggest(boolean autoSuggest) {
		set(AUTO_SUGGEST, autoSuggest);
	}

	/** Whether a new tab runs its default query at once. */
	public boolean isAutoExecuteEnabled() {
		return bool(AUTO_EXECUTE);
	}

	public void setAutoExecute(boolean autoExecute) {
		set(AUTO_EXECUTE, autoExecute);
	}

	/** Whether a restored tab runs its query again. */
	public boolean isRefreshOnRestoreEnabled() {
		return bool(REFRESH_ON_RESTORE);
	}

	public boolean isSqlAutoProposals() {
		return bool(SQL_AUTO_PROPOSALS);
	}

	public void setSqlAutoProposals(boolean autoProposals) {
		set(SQL_AUTO_PROPOSALS, autoProposals);
	}

	/** Whether value search results are filtered. */
	public boolean isValueSearchFiltered() {
		return bool(VALUE_SEARCH_FILTERED);
	}

	/** Whether value search results are filtered. */
	public void setValueSearchFiltered(boolean filtered) {
		set(VALUE_SEARCH_FILTERED, filtered);
	}

	// ------------------------------------------------------------------ connections

	/** Whether the connection manager opens when the program starts. */
	public boolean isShowOnStartup() {
		return bool(SHOW_ON_STARTUP);
	}

	/** Sets whether the connection manager opens when the program starts. */
	public void setFlag(boolean showOnStartup) {
		set(SHOW_ON_STARTUP, showOnStartup);
	}

	/** Whether the connection manager starts a new connection when there is none. */
	public boolean isAutoCreateConnection() {
		return bool(AUTO_CREATE_CONNECTION);
	}

	/** Name of the column the connection manager sorts by, or null. */
	public String getSortField() {
		// sortField defaults to null, and string() passes that null through.
		return string(SORT_FIELD);
	}

	public void setSortField(String field) {
		set(SORT_FIELD, field);
	}

	/** Sort direction of the connection manager (an SWT direction, 0 for none). */
	public int getSortDirection() {
		return integer(SORT_DIRECTION);
	}

	public void setSortDirection(int direction) {
		set(SORT_DIRECTION, direction);
	}

	/** The connection manager's saved state (such as column widths); a copy. */
	public Map getConnectionManagerState() {
		// A non-map value reads as an empty map. The copy is made under lock, so a concurrent
		// putSectionValue cannot change the map halfway through.
		Object state = value(CONNECTION_MANAGER_STATE);
		synchronized (lock) {
			return state instanceof Map ? copyValue((Map) state) : new LinkedHashMap<>();
		}
	}

	/**
	 * Replaces the whole state; null stores an empty map. Content that is equal after normalizing
	 * records no change.
	 */
	public void setConnectionManagerState(Map state) {
		set(CONNECTION_MANAGER_STATE, state == null ? new LinkedHashMap<>() : state);
	}

	/** Tree selections saved per source, restored once by the connection dialogs. */
	public SavedSelections getSavedSelections() {
		return new SavedSelections(new PreferenceSection(this, SAVED_SELECTIONS));
	}

	/**
	 * Dismissed banner notifications: notification id to the connection it was dismissed for. The
	 * map is live; changes are written on the next save.
	 */
	public Map getConnections() {
		// Each call returns a fresh view over the same dismissedNotifications, so what one caller
		// puts is visible to all.
		return new DismissedNotifications();
	}

	/** Live view of the dismissed notifications that marks the preferences changed on writes. */
	private final class DismissedNotifications extends java.util.AbstractMap<Object, Object> {

		@Override
		public Object get(Object key) {
			return dismissedNotifications.get(key);
		}

		@Override
		public Object put(Object key, Object value) {
			// put and remove mark the name changed on every call, even when nothing changed, such
			// as removing an absent key.
			Object old = dismissedNotifications.put(key, value);
			// The map's own monitor is released before lock is taken. That keeps the lock-then-map
			// order that toJson and applyMap use.
			synchronized (lock) {
				changed(DISMISSED_NOTIFICATIONS);
			}
			return old;
		}

		@Override
		public Object remove(Object key) {
			Object old = dismissedNotifications.remove(key);
			synchronized (lock) {
				changed(DISMISSED_NOTIFICATIONS);
			}
			return old;
		}

		@Override
		public Set<Map.Entry<Object, Object>> entrySet() {
			// Returns a snapshot. Size, containsKey and iteration from AbstractMap all work on
			// this copy, and removing through its iterator fails because the set is unmodifiable.
			synchronized (dismissedNotifications) {
				return Collections.unmodifiableSet(new LinkedHashMap<>(dismissedNotifications).entrySet());
			}
		}
	}

	// ------------------------------------------------------------------ tree view (fallbacks of the newer settings)

	public boolean isShowTypeIconsTreeView() {
		return bool(SHOW_TYPE_ICONS_TREE_VIEW);
	}

	public boolean isShowTypeColorsTreeView() {
		return bool(SHOW_TYPE_COLORS_TREE_VIEW);
	}

	/** How many children a node of the document tree view shows before "more". */
	public int getNumChildrenTreeView() {
		return integer(NUM_CHILDREN_TREE_VIEW);
	}

	public boolean isShowFunctionsInConnectionTree() {
		return bool(SHOW_FUNCTIONS_IN_CONNECTION_TREE);
	}

	public boolean isShowUsersInConnectionTree() {
		return bool(SHOW_USERS_IN_CONNECTION_TREE);
	}

	public boolean isShowRolesInConnectionTree() {
		return bool(SHOW_ROLES_IN_CONNECTION_TREE);
	}

	// ------------------------------------------------------------------ onboarding, tutorials, session

	public boolean isHasFinishedOnboarding() {
		return bool(HAS_FINISHED_ONBOARDING);
	}

	public void setHasFinishedOnboarding(boolean finished) {
		set(HAS_FINISHED_ONBOARDING, finished);
	}

	public void setHasImportedConnections(boolean imported) {
		set(HAS_IMPORTED_CONNECTIONS, imported);
	}

	/** Records which key store the stored secrets are under. */
	public void setKeyStoreType(t3.utils.vault.KeyStoreType type) {
		set(KEY_STORE_TYPE, type.name());
	}

	/** Records the check of the key store's vault ({@link t3.utils.ai.PasswordVault#newCheck()}). */
	public void setKeyStoreCheck(String check) {
		set(KEY_STORE_CHECK, check);
	}

	/** The check of the key store's vault; null where settings of an earlier build recorded none. */
	public String getKeyStoreCheck() {
		// No default is registered, so this is null until a check is set or loaded.
		return string(KEY_STORE_CHECK);
	}

	/** The key store the stored secrets are under; the default one until another is recorded. */
	public t3.utils.vault.KeyStoreType getKeyStoreType() {
		// Only the exact name of PrivateKeyStore selects it; anything else, including no value,
		// gives DefaultKeyStore.
		return t3.utils.vault.KeyStoreType.PrivateKeyStore.name().equals(string(KEY_STORE_TYPE))
				? t3.utils.vault.KeyStoreType.PrivateKeyStore : t3.utils.vault.KeyStoreType.DefaultKeyStore;
	}

	public boolean isAggregationTutorialDontShowAgain() {
		return bool(AGGREGATION_TUTORIAL_DONT_SHOW_AGAIN);
	}

	public void setAggregationTutorialDontShowAgain(boolean dontShowAgain) {
		set(AGGREGATION_TUTORIAL_DONT_SHOW_AGAIN, dontShowAgain);
	}

	public boolean isDataMaskingTutorialDontShowAgain() {
		return bool(DATA_MASKING_TUTORIAL_DONT_SHOW_AGAIN);
	}

	public void setDataMaskingTutorialDontShowAgain(boolean dontShowAgain) {
		set(DATA_MASKING_TUTORIAL_DONT_SHOW_AGAIN, dontShowAgain);
	}

	public boolean isMigrationToSqlTutorialDontShowAgain() {
		return bool(MIGRATION_TO_SQL_TUTORIAL_DONT_SHOW_AGAIN);
	}

	public void setMigrationToSqlTutorialDontShowAgain(boolean dontShowAgain) {
		set(MIGRATION_TO_SQL_TUTORIAL_DONT_SHOW_AGAIN, dontShowAgain);
	}

	public boolean isMigrationFromSqlTutorialDontShowAgain() {
		return bool(MIGRATION_FROM_SQL_TUTORIAL_DONT_SHOW_AGAIN);
	}

	public void setMigrationFromSqlTutorialDontShowAgain(boolean dontShowAgain) {
		set(MIGRATION_FROM_SQL_TUTORIAL_DONT_SHOW_AGAIN, dontShowAgain);
	}

	public boolean isReschemaTutorialDontShowAgain() {
		return bool(RESCHEMA_TUTORIAL_DONT_SHOW_AGAIN);
	}

	public void setReschemaTutorialDontShowAgain(boolean dontShowAgain) {
		set(RESCHEMA_TUTORIAL_DONT_SHOW_AGAIN, dontShowAgain);
	}

	/** Whether the open tabs are restored at start; null when the user has not chosen. */
	public Boolean getSaveApplicationState() {
		// A stored null means no choice yet and is returned as null. A value that is neither
		// Boolean nor text reads false.
		Object value = value(SAVE_APPLICATION_STATE);
		return value == null ? null : toBoolean(value, false);
	}

	/** Whether tabs are restored when the user has not chosen. */
	public boolean isSaveApplicationStateDefault() {
		return bool(SAVE_APPLICATION_STATE_DEFAULT);
	}

	/** The licence agreement versions accepted; a new modifiable set. */
	public Set getAcceptedEulaVersions() {
		// Builds a new set on every call, so editing it changes nothing stored. Null entries are
		// dropped and the rest become text, so a stored 2 reads as "2".
		Object value = value(ACCEPTED_EULA_VERSIONS);
		Set<String> versions = new LinkedHashSet<>();
		if (value instanceof List) {
			for (Object version : (List) value) {
				if (version != null) {
					versions.add(String.valueOf(version));
				}
			}
		}
		return versions;
	}

	/** The network proxy settings (defaults when none are stored or they cannot be read). */
	public ProxySettings getProxySettings() {
		ProxySettings settings = new ProxySettings();
		Object stored = value(PROXY_SETTINGS);
		if (stored instanceof Map) {
			try {
				// Only a ClassCastException counts as malformed; it starts over from fresh
				// defaults, so a half-filled object is not returned.
				settings.fromMap((Map) stored);
			} catch (ClassCastException e) {
				Logger.warn(e, "Ignoring malformed proxy settings");
				settings = new ProxySettings();
			}
		}
		return settings;
	}

	/** The network proxy (protocol, host and port) of the proxy settings. */
	public ProxyConfig getProxyConfig() {
		return new ProxyConfig(getProxySettings().getProxyEndpoint());
	}

	/** Stores the network proxy settings; {@link #save()} writes them to disk. */
	public void setProxySettings(ProxySettings settings) {
		set(PROXY_SETTINGS, settings.toMap());
	}

	/** Records the licence agreement version as accepted (kept with the earlier ones). */
	public void saveEulaVersion(t3.utils.gui.eula.EulaVersion version) {
		// Works on the copy from getAcceptedEulaVersions, so an already accepted version is not
		// added twice and the list keeps first-accepted order.
		Set versions = getAcceptedEulaVersions();
		versions.add(version.getVersion());
		set(ACCEPTED_EULA_VERSIONS, new ArrayList<>(versions));
	}

	/** Counters by key, such as whether a feature tour was shown. */
	public PreferenceSection getCounters() {
		return new PreferenceSection(this, COUNTERS);
	}

	/** General state flags by key. */
	public PreferenceSection getGeneral() {
		return new PreferenceSection(this, GENERAL);
	}

	/** UI state by key, such as feature tour stages of tabs. */
	public PreferenceSection getUiState() {
		return new PreferenceSection(this, UI_STATE);
	}

	/** Feature tour stages by key. */
	public PreferenceSection featureTourStore() {
		return new PreferenceSection(this, FEATURE_TOUR_STATE);
	}

	// ------------------------------------------------------------------ online services and AI helper

	public boolean isCheckForUpdates() {
		return bool(CHECK_FOR_UPDATES);
	}

	public boolean isSendAnonymousTelemetryData() {
		return bool(SEND_ANONYMOUS_TELEMETRY_DATA);
	}

	public boolean isAiHelperEnabled() {
		return bool(AI_HELPER_ENABLED);
	}

	/** Whether the AI helper reads the schema of the chosen collections by itself. */
	public boolean isAutoScan() {
		return bool(AUTO_SCAN);
	}

	/**
	 * The AI provider chosen before the AI settings had their own section ({@code aiHelperModel});
	 * OpenAI when none or an unknown one is stored.
	 */
	public t3.utils.connman.ai.AiProvider getAiHelperModel() {
		// Read by its raw name, which has no default. Matching ignores case and surrounding
		// spaces, as in getAiHelperTemperature below.
		String name = string("aiHelperModel");
		if (name != null) {
			for (t3.utils.connman.ai.AiProvider provider : t3.utils.connman.ai.AiProvider.values()) {
				if (provider.name().equalsIgnoreCase(name.trim())) {
					return provider;
				}
			}
		}
		return t3.utils.connman.ai.AiProvider.OPENAI;
	}

	/** The AI answer temperature stored before the AI settings section; the default preset otherwise. */
	public t3.utils.connman.ai.TemperaturePreset getAiHelperTemperature() {
		String name = string("aiHelperTemperature");
		if (name != null) {
			for (t3.utils.connman.ai.TemperaturePreset preset : t3.utils.connman.ai.TemperaturePreset.values()) {
				if (preset.name().equalsIgnoreCase(name.trim())) {
					return preset;
				}
			}
		}
		return t3.utils.connman.ai.TemperaturePreset.getDefault();
	}

	/** The OpenAI key stored before the AI settings section ({@code openAiSettings}); unset when none. */
	public t3.utils.connman.ai.AiProviderSettings getOpenAiSettings() {
		Object stored = value("openAiSettings");
		return stored instanceof Map ? t3.utils.connman.ai.AiProviderSettings.fromMap((Map) stored)
				: new t3.utils.connman.ai.AiProviderSettings();
	}

	/** The Azure settings stored before the AI settings section ({@code azureAiSettings}); empty when none. */
	@SuppressWarnings("unchecked")
	public t3.utils.connman.ai.AzureAiConfig getAzureAiSettings() {
		Object stored = value("azureAiSettings");
		if (!(stored instanceof Map)) {
			return new t3.utils.connman.ai.AzureAiConfig();
		}
		Map<String, String> strings = new LinkedHashMap<>();
		((Map<Object, Object>) stored).forEach((k, v) -> {
			if (k != null && v != null) {
				strings.put(String.valueOf(k), String.valueOf(v));
			}
		});
		return t3.utils.connman.ai.AzureAiConfig.fromMap(strings);
	}

	// ------------------------------------------------------------------ installation, licence, account

	public String getInstallId() {
		return string(INSTALL_ID);
	}

	public void setInstallId(String installId) {
		set(INSTALL_ID, installId);
	}

	/** Where the licence file was found. */
	public void setLicensePath(String path) {
		set(LICENSE_PATH, path);
	}

	/** Same as {@link #setLicensePath(String)}. */
	public void setLicensePath(Path path) {
		// A null path passes null on, which stores null under licensePath.
		setLicensePath(path == null ? null : path.toString());
	}

	public String getLicenseKey() {
		return string(LICENSE_KEY);
	}

	public String getFirstName() {
		return string(FIRST_NAME);
	}

	public String getLastName() {
		return string(LAST_NAME);
	}

	public String getEmail() {
		return string(EMAIL);
	}

	/** The day the welcome message was shown, as day-month-year. */
	public void setWelcomeDate(String date) {
		set(WELCOME_DATE, date);
	}

	/** The last subscription check (ISO date); the epoch when none was made. */
	public LocalDate getLastCheckDate() {
		String date = string(LAST_CHECK_DATE);
		if (StringUtils.isBlank(date)) {
			// Blank or unparseable text gives LocalDate.EPOCH, earlier than any real check.
			return LocalDate.EPOCH;
		}
		try {
			return LocalDate.parse(date.trim());
		} catch (DateTimeParseException e) {
			return LocalDate.EPOCH;
		}
	}

	/** Whether the activation wizard may delete its cached answers. */
	public boolean isCacheDeletable() {
		return bool(CACHE_DELETABLE);
	}

	/** The algorithm stored secrets are encrypted with; settings from older versions say AES_CBC. */
	public EncryptionTypes getEncryptionAlgorithm() {
		return EncryptionTypes.fromName(string(ENCRYPTION_ALGORITHM));
	}

	/** Records the algorithm stored secrets are encrypted with and saves the preferences. */
	public void setEncryptionAlgorithm(EncryptionTypes algorithm) {
		set(ENCRYPTION_ALGORITHM, (algorithm == null ? EncryptionTypes.getDefault() : algorithm).name());
		// Unlike the other setters this one saves at once, so the file and the handlers see the
		// new algorithm immediately.
		save();
	}

	// ------------------------------------------------------------------ query history

	/** Schema version of the history database. */
	public int getDatabaseVersion() {
		return integer(DATABASE_VERSION);
	}

	public void setDatabaseVersion(int version) {
		set(DATABASE_VERSION, version);
	}

	public boolean isPurgeBySizeEnabled() {
		return bool(PURGE_BY_SIZE_ENABLED);
	}

	public void setPurgeBySizeEnabled(boolean enabled) {
		set(PURGE_BY_SIZE_ENABLED, enabled);
	}

	/** The history size limit, as "count:unit" such as "1:GB". */
	public String getSizeLimit() {
		return string(SIZE_LIMIT);
	}

	public void setSizeLimit(String limit) {
		set(SIZE_LIMIT, limit);
	}

	public boolean isPurgeByDateEnabled() {
		return bool(PURGE_BY_DATE_ENABLED);
	}

	public void setPurgeByDateEnabled(boolean enabled) {
		set(PURGE_BY_DATE_ENABLED, enabled);
	}

	/** The history age limit, as "count:unit" such as "3:Month(s)". */
	public String getDateLimit() {
		return string(DATE_LIMIT);
	}

	public void setDateLimit(String limit) {
		set(DATE_LIMIT, limit);
	}

	public boolean isClearingOnExit() {
		return bool(CLEARING_ON_EXIT);
	}

	public void setClearingOnExit(boolean clearing) {
		set(CLEARING_ON_EXIT, clearing);
	}

	public boolean isClearingOnStart() {
		return bool(CLEARING_ON_START);
	}

	public void setClearingOnStart(boolean clearing) {
		set(CLEARING_ON_START, clearing);
	}
}
