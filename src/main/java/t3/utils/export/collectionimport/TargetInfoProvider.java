/*
 * Reads the tab's targetConnection, targetDatabase and targetCollection fields on every call, so
 * the labels always reflect the current selection. The name getters, the placeholder and the
 * read-only lock all go through isTargetMissing, which treats the target as absent unless all
 * three are set. Connection detail and status are passed the connection even then.
 */
package t3.utils.export.collectionimport;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.export.LabelSource;

/**
 * Supplies selector labels for the import target; it reports nothing while the connection,
 * database or collection is unset.
 */
class TargetInfoProvider implements LabelSource {
    /**
     * The tab whose target fields are read; no copy of them is kept here.
     */
    final CollectionImportTab owner;

    TargetInfoProvider(final CollectionImportTab chFrame) {
        this.owner = chFrame;
    }

    @Override
    public String getOperationName() {
        // Builds a new import job on every call just to read its name.
        return owner.buildImportJob().getOperationName();
    }

    @Override
    public String getConnectionName() {
        // A connection with a database but no collection still reports no connection name.
        if (isTargetMissing()) {
            return null;
        }
        return owner.targetConnection.getSettings().getName();
    }

    @Override
    public String getDatabaseName() {
        if (isTargetMissing()) {
            return null;
        }
        return owner.targetDatabase;
    }

    @Override
    public String getCollectionName() {
        if (isTargetMissing()) {
            return null;
        }
        return owner.targetCollection;
    }

    @Override
    public String getConnectionDetail() {
        return connectionDetail(owner.targetConnection);
    }

    @Override
    public String getConnectionStatus() {
        return connectionStatus(owner.targetConnection);
    }

    @Override
    public String getPlaceholderText() {
        // The placeholder appears only in the same case in which the name getters return null for
        // a missing target.
        if (isTargetMissing()) {
            return "Select target collection";
        }
        return null;
    }

    @Override
    public boolean isReadOnlyLocked() {
        // An incomplete target is never reported as locked.
        if (isTargetMissing()) {
            return false;
        }
        // Locked only when the read-only-lock feature is enabled and the target connection is
        // marked read-only.
        return FeatureFlags2.hasFeature(Feature.READ_ONLY_LOCK) && owner.targetConnection.getSettings().isReadOnly();
    }

    private boolean isTargetMissing() {
        // True if any one of the three is null, e.g. a connection and database set but the
        // collection still null.
        return owner.targetConnection == null || owner.targetDatabase == null || owner.targetCollection == null;
    }
}
