/*
 * Supplies the target selector's labels by reading the tab's target connection and import unit
 * anew on each call, so the text follows any later change to either without this object being
 * rebuilt.
 */
package t3.utils.export.collectionimport.sql;

import app.utils.export.LabelSource;

/**
 * What the target selector of the tab describes: the target connection, database and collection.
 */
class TargetLabelSource implements LabelSource {

    final SqlImportTab tab;

    TargetLabelSource(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public String getOperationName() {
        return "Import";
    }

    @Override
    public String getConnectionName() {
        // Gives null instead of failing while the tab has no target connection.
        return tab.targetConnection == null ? null : tab.targetConnection.getName();
    }

    @Override
    public String getDatabaseName() {
        return tab.importUnit.getTargetDatabase();
    }

    @Override
    public String getCollectionName() {
        return tab.importUnit.getTargetCollection();
    }

    @Override
    public String getEmptyMessage() {
        return "No target collection selected";
    }
}
