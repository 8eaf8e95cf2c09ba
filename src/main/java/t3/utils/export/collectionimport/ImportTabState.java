/*
 * The map constructor passes saved fields to ComponentState and the no-argument one passes none.
 * getVersion and getType return constants, so every instance reports the same version and type.
 */
package t3.utils.export.collectionimport;

import java.util.Map;

import t3.utils.state.ComponentState;

/**
 * Saved state of a collection import tab ({@link CollectionImportTab}), version 1, type
 * "CollectionImportTab". The tab is rebuilt through its restore constructor.
 */
public class ImportTabState extends ComponentState {

	public ImportTabState() {
	}

	public ImportTabState(Map<String, Object> fields) {
		super(fields);
	}

	@Override
	public int getVersion() {
		return 1;
	}

	@Override
	public String getType() {
		return "CollectionImportTab";
	}
}
