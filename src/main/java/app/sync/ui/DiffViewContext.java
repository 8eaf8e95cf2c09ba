/*
 * Holds the SyncViewContainer that tool bar actions operate on.
 */
package app.sync.ui;

/**
 * What the tool bar listeners of the side-by-side view act on.
 */
class DiffViewContext {

	final SyncViewContainer syncView;

	DiffViewContext(SyncViewContainer syncView) {
		this.syncView = syncView;
	}
}
