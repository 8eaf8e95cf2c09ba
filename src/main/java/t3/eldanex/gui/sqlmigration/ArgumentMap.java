/*
 * Wraps the tab's saved state map in a ComponentState and tags it with a fixed type string.
 */
package t3.eldanex.gui.sqlmigration;

import java.util.Map;

import t3.utils.state.ComponentState;

/**
 * Saved state of the SQL migration tab ({@link SqlImportTab}): its job, the last saved job, the
 * task and the open unit tabs. The tab is restored through its restore constructor.
 */
public class ArgumentMap extends ComponentState {

	public ArgumentMap() {
	}

	/**
	 * Builds the state from a stored map.
	 */
	public ArgumentMap(Map<?, ?> map) {
		super(map);
	}

	@Override
	public String getType() {
		return "MigrationFromSqlTab";
	}

}
