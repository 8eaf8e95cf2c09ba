/*
 * Reads the page's connection at call time, so the labels follow connection changes without
 * rebuilding this object; with no connection the name is null and getEmptyMessage supplies fixed
 * text.
 */
package t3.utils.export.collectionimport;

import app.utils.export.LabelSource;

/**
 * What the target selector of a BSON import page says about the target connection.
 */
class TargetConnectionLabelSource implements LabelSource {

	private final AbstractBsonImportPage page;

	TargetConnectionLabelSource(AbstractBsonImportPage page) {
		this.page = page;
	}

	@Override
	public String getConnectionName() {
		return page.connection == null ? null : page.connection.getName();
	}

	@Override
	public String getConnectionDetail() {
		// The connection is passed on even when it is null.
		return connectionDetail(page.connection);
	}

	@Override
	public String getEmptyMessage() {
		return "Select target connection";
	}
}
