/*
 * Keeps the tree view and connection tree display options, such as type icons and colours, child
 * counts and which node kinds to show, in one settings section. Getters read the stored key and
 * give SettingsSection a function of AppPreferences as the default source. Setters read the old
 * value, store the new one and fire a property change with both. One shared instance is created
 * lazily by getInstance, and initialize replaces it with one bound to a given backend.
 */
package t3.utils.ad.store;

import java.beans.PropertyChangeSupport;
import java.util.Map;

import t3.utils.gui.proxy.view.color.model.ColorDefinitions;
import t3.utils.store.AppPreferences;
import t3.utils.settings.store.observable.ObservableSettings;

public class TreeViewSettings implements ObservableSettings {
    public static final String KEY_SHOW_TYPE_ICONS_TREE_VIEW = "showTypeIconsTreeView";
    public static final String KEY_TREE_VIEW_COLOR_DEFINITIONS = "treeViewColorDefinitions";
    public static final String KEY_NUM_CHILDREN_TREE_VIEW = "numChildrenTreeView";
    public static final String KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE = "showFunctionsInConnectionTree";
    public static final String KEY_SHOW_USERS_IN_CONNECTION_TREE = "showUsersInConnectionTree";
    public static final String KEY_SHOW_ROLES_IN_CONNECTION_TREE = "showRolesInConnectionTree";
    public static final String KEY_SHOW_TYPE_COLORS_TREE_VIEW = "showTypeColorsTreeView";
    static final String SECTION_NAME = "treeViewSettings";

    private static final Object lock = new Object();
    /**
     * The lock and this volatile field together make the lazy creation in getInstance happen once
     * across threads.
     */
    private static volatile TreeViewSettings instance;
    private final SettingsSection store;
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    private TreeViewSettings() {
        store = new SettingsSection(SECTION_NAME);
    }

    /**
     * Package-private constructor for building an instance over a chosen backend inside this
     * package.
     */
    TreeViewSettings(SettingsBackend backend) {
        store = new SettingsSection(backend, SECTION_NAME);
    }

    public static TreeViewSettings getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TreeViewSettings();
                }
            }
        }
        return instance;
    }

    public static void initialize(SettingsBackend backend) {
        synchronized (lock) {
            // Swaps the shared instance under the same lock getInstance uses; listeners registered
            // on the old instance get no events from the new one, which has its own
            // PropertyChangeSupport.
            instance = new TreeViewSettings(backend);
        }
    }

    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return changeSupport;
    }

    public boolean isShowTypeIconsTreeView() {
        // The Boolean from the store is unboxed, so a null stored or default value would raise a
        // NullPointerException; the same holds for the other boolean getters and for the int child
        // count.
        return store.getOrDefault(KEY_SHOW_TYPE_ICONS_TREE_VIEW, Boolean.class, AppPreferences::isShowTypeIconsTreeView);
    }

    public void setShowTypeIconsTreeView(boolean b) {
        boolean old = isShowTypeIconsTreeView();
        store.put(KEY_SHOW_TYPE_ICONS_TREE_VIEW, b);
        firePropertyChange(KEY_SHOW_TYPE_ICONS_TREE_VIEW, old, b);
    }

    public ColorDefinitions getTreeViewColorDefinitions() {
        // Colour definitions are stored as a map and rebuilt with ColorDefinitions.fromMap on
        // every read; the default is the map form of the preferences' definitions.
        Map colorDefinitionsMap = store.getOrDefault(KEY_TREE_VIEW_COLOR_DEFINITIONS, Map.class,
                preferences -> preferences.getTreeViewColorDefinitions().toMap());
        return ColorDefinitions.fromMap(colorDefinitionsMap);
    }

    public void setTreeViewColorDefinitions(ColorDefinitions colorDefinitions) {
        ColorDefinitions old = getTreeViewColorDefinitions();
        store.put(KEY_TREE_VIEW_COLOR_DEFINITIONS, colorDefinitions.toMap());
        // Old and new values are passed as maps, so listeners compare and receive map forms rather
        // than ColorDefinitions.
        firePropertyChange(KEY_TREE_VIEW_COLOR_DEFINITIONS, old.toMap(), colorDefinitions.toMap());
    }

    public int getNumChildrenTreeView() {
        return store.getOrDefault(KEY_NUM_CHILDREN_TREE_VIEW, Integer.class, AppPreferences::getNumChildrenTreeView);
    }

    public void setNumChildrenTreeView(int i) {
        int old = getNumChildrenTreeView();
        // Any int is stored; no range is checked here.
        store.put(KEY_NUM_CHILDREN_TREE_VIEW, i);
        firePropertyChange(KEY_NUM_CHILDREN_TREE_VIEW, old, i);
    }

    /**
     * The functions, users and roles flags each sit under their own key and fire their own change
     * events.
     */
    public boolean isShowFunctionsInConnectionTree() {
        return store.getOrDefault(KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE, Boolean.class, AppPreferences::isShowFunctionsInConnectionTree);
    }

    public void setShowFunctionsInConnectionTree(boolean b) {
        boolean old = isShowFunctionsInConnectionTree();
        store.put(KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE, b);
        firePropertyChange(KEY_SHOW_FUNCTIONS_IN_CONNECTION_TREE, old, b);
    }

    public boolean isShowUsersInConnectionTree() {
        return store.getOrDefault(KEY_SHOW_USERS_IN_CONNECTION_TREE, Boolean.class, AppPreferences::isShowUsersInConnectionTree);
    }

    public void setShowUsersInConnectionTree(boolean b) {
        boolean old = isShowUsersInConnectionTree();
        store.put(KEY_SHOW_USERS_IN_CONNECTION_TREE, b);
        firePropertyChange(KEY_SHOW_USERS_IN_CONNECTION_TREE, old, b);
    }

    public boolean isShowRolesInConnectionTree() {
        return store.getOrDefault(KEY_SHOW_ROLES_IN_CONNECTION_TREE, Boolean.class, AppPreferences::isShowRolesInConnectionTree);
    }

    public void setShowRolesInConnectionTree(boolean b) {
        boolean old = isShowRolesInConnectionTree();
        store.put(KEY_SHOW_ROLES_IN_CONNECTION_TREE, b);
        firePropertyChange(KEY_SHOW_ROLES_IN_CONNECTION_TREE, old, b);
    }

    public boolean isShowTypeColorsTreeView() {
        return store.getOrDefault(KEY_SHOW_TYPE_COLORS_TREE_VIEW, Boolean.class, AppPreferences::isShowTypeColorsTreeView);
    }

    public void setShowTypeColorsTreeView(boolean b) {
        boolean old = isShowTypeColorsTreeView();
        store.put(KEY_SHOW_TYPE_COLORS_TREE_VIEW, b);
        firePropertyChange(KEY_SHOW_TYPE_COLORS_TREE_VIEW, old, b);
    }

}
