/*
 * Supplies the labels for the source selector from the owner tab's fields. When the connection,
 * database or collection is null, the name getters return null and the placeholder "Select source
 * collection" is offered instead. The operation name is taken from a freshly built import job.
 */
package t3.utils.export.collectionimport;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.export.LabelSource;

class SourceInfoProvider implements LabelSource {
    final CollectionImportTab owner;

    SourceInfoProvider(final CollectionImportTab chFrame) {
        this.owner = chFrame;
    }

    @Override
    public String getOperationName() {
        return owner.buildImportJob().getOperationName();
    }

    @Override
    public String getConnectionName() {
        if (isSourceMissing()) {
            return null;
        }
        return owner.sourceConnection.getSettings().getName();
    }

    @Override
    public String getDatabaseName() {
        if (isSourceMissing()) {
            return null;
        }
        return owner.sourceDatabase;
    }

    @Override
    public String getCollectionName() {
        if (isSourceMissing()) {
            return null;
        }
        return owner.sourceCollection;
    }

    @Override
    public String getConnectionDetail() {
        return connectionDetail(owner.sourceConnection);
    }

    @Override
    public String getConnectionStatus() {
        return connectionStatus(owner.sourceConnection);
    }

    @Override
    public String getPlaceholderText() {
        if (isSourceMissing()) {
            return "Select source collection";
        }
        return null;
    }

    /**
     * Reports a lock only when the READ_ONLY_LOCK feature is available and the source connection's
     * settings are read-only; a missing source is never locked.
     */
    @Override
    public boolean isReadOnlyLocked() {
        if (isSourceMissing()) {
            return false;
        }
        return FeatureFlags2.hasFeature(Feature.READ_ONLY_LOCK) && owner.sourceConnection.getSettings().isReadOnly();
    }

    /**
     * Any one of the three fields being null counts as missing, so a chosen connection alone still
     * shows the placeholder.
     */
    private boolean isSourceMissing() {
        return owner.sourceConnection == null || owner.sourceDatabase == null || owner.sourceCollection == null;
    }
}
