/*
 * Connects both connection-panel actions, switch and choose, to the tab's reattachConnection, so
 * the two links behave the same.
 */
package t3.utils.export.collectionimport.sql;

import t3.utils.export.ui.ConnectionActions;

/**
 * The links of the source connection panel: both pick the SQL connection to import from.
 */
class SourceConnectionHandler implements ConnectionActions {

    final SqlImportTab tab;

    SourceConnectionHandler(SqlImportTab tab) {
        this.tab = tab;
    }

    @Override
    public void onSwitch() {
        tab.reattachConnection();
    }

    @Override
    public void onChoose() {
        tab.reattachConnection();
    }
}
