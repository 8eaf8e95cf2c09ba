/*
 * A ComponentState of type "SqlTab" whose stored values rebuild an SqlTab through createComponent;
 * the map constructor takes values saved earlier.
 */
package t3.eldanex.gui.sqltab;

import java.util.Map;

import app.eldanex.gui.DatabaseInfoBar;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * Saved state of an SQL tab (editor settings, file, saved query, connection, database and
 * collection, selected result tab), restored through {@code SqlTab(SqlTabState, ArgumentMap)}.
 */
public class SqlTabState extends ComponentState {

	public static final String TYPE = "SqlTab";

	public SqlTabState() {
		super();
	}

	public SqlTabState(Map<?, ?> map) {
		super(map);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/** Keeps the navigator's database and collection. */
	public void putNavigator(DatabaseInfoBar navigator) {
		// Stored under the keys navigator.database and navigator.collection, next to the state's
		// other values.
		put("navigator.database", navigator.getDatabase());
		put("navigator.collection", navigator.getCollection());
	}

	@Override
	public StatefulComponent createComponent(ArgumentMap arguments) {
		// The tab reads its settings from this state together with the given arguments.
		return new SqlTab(this, arguments);
	}
}
