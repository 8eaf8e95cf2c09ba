/*
 * Holds the index dialog's shared state: fixed mode flags, server version, index spec, namespace,
 * the derived title and confirm label, and the mutable IndexEditor that option panels edit. Panels
 * call notifyIndexInfoChanged after writing to the IndexEditor, which fires an event to observers
 * through ObservableModel.
 */
package t3.eldanex.gui.index2;

import t3.utils.connman.version.ServerVersion;
import dbdoc.utils.document.DocumentRoot;
import t3.eldanex.gui.event.ObservableModel;
import t3.eldanex.gui.index.IndexChangeEvent;
import t3.eldanex.gui.index.model.IndexEditor;

/**
 * model usable by various tab pages...
 * 
 */
public class IndexDialogModel extends ObservableModel {
    private final boolean createMode; // true = create, false = edit
    private final boolean viewOnly; // true = view only, no editing
    private final ServerVersion serverVersion;
    private final DocumentRoot indexSpec;
    private final String confirmLabel;
    private String title;
    private final String namespace;
    private IndexEditor indexInfo;

    private final boolean editable;

    public IndexDialogModel(boolean createMode, boolean viewOnly, ServerVersion serverVersion,
            DocumentRoot indexSpec0, String namespace0, boolean idx200Compatible, boolean view) {
        this.createMode = createMode;
        this.viewOnly = viewOnly;
        this.serverVersion = serverVersion;
        this.indexSpec = indexSpec0;
        this.namespace = namespace0;

        // View-only takes precedence here over create mode, so viewOnly with createMode true gives
        // "OK". In edit mode the label is "Drop and recreate index".
        this.confirmLabel = viewOnly ? "OK" : (createMode ? "Create index" : "Drop and recreate index");
        // For the title, create mode takes precedence instead, so createMode and viewOnly both
        // true give "Add index" together with an "OK" button.
        this.title = createMode ? "Add index" : (viewOnly ? "View details" : "Edit index");
        if (view) {
            // The view flag only appends a suffix, for example "Edit index (Clustered Index)".
            this.title += " (Clustered Index)";
        }

        this.editable = idx200Compatible;
    }

    public IndexDialogModel(boolean createMode, boolean viewOnly, ServerVersion serverVersion,
            DocumentRoot indexSpec0, String namespace0, boolean idx200Compatible) {
        this(createMode, viewOnly, serverVersion, indexSpec0, namespace0, idx200Compatible, false);
    }

    /**
     * Must be called before panels such as GeoIndexOptions build their controls, because they read
     * getIndexInfo without a null check.
     */
    public void setIndexInfo(IndexEditor indexInfo0) {
        this.indexInfo = indexInfo0;
    }

    public IndexEditor getIndexInfo() {
        return indexInfo;
    }

    public boolean isViewOnly() {
        return viewOnly;
    }

    public boolean isCreateMode() {
        return createMode;
    }

    public ServerVersion getServerVersion() {
        return serverVersion;
    }

    public DocumentRoot getIndexSpec() {
        return indexSpec;
    }

    public String getConfirmLabel() {
        return confirmLabel;
    }

    public String getTitle() {
        return title;
    }

    public String getNamespace() {
        return namespace;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isServer44OrNewer() {
        // The check is inclusive: a server at exactly 4.4 returns true.
        return this.serverVersion.isAtLeast(ServerVersion.of(4, 4));
    }

    public void notifyIndexInfoChanged() {
        fireEvent(IndexChangeEvent.INDEX_INFO_CHANGED);
    }

    public void notifyIndexInfoChangedForced() {
        fireEvent(IndexChangeEvent.INDEX_INFO_CHANGED_FORCEFUL);
    }
}
