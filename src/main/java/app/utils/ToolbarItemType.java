/*
 * Fixed list of the global toolbar's items, each carrying three strings given once in its
 * constant: a report id, a label and a tooltip. Nothing here reacts to clicks; the getters only
 * hand the strings out, and values() yields the items in declaration order.
 */
package app.utils;

/**
 * The items of the global toolbar: the label shown under the icon, the tooltip, and the id
 * telemetry reports a click with.
 */
public enum ToolbarItemType {

	/**
	 * The first argument is the id getId returns, not the constant's name(): SQLMIGRATION reports
	 * "sqlMigration", so renaming a constant leaves the reported id unchanged, while changing this
	 * string changes what clicks are reported as.
	 */
	CONNECT("connect", "Connect", "Open the connection manager or connect to a recent connection"),
	COLLECTION("collection", "Collection", "Open the selected collection in a new tab"),
	AGGREGATE("aggregate", "Aggregate", "Open the aggregation editor for the selected collection"),
	INTELLISHELL("intellishell", "IntelliShell", "Open a shell for the selected connection or database"),
	SQL("sql", "SQL", "Query the selected collection with SQL"),
	SQLMIGRATION("sqlMigration", "SQL Migration", "Migrate data between SQL databases and MongoDB"),
	SQLTOMONGO("sqlToMongo", "SQL \u2192 MongoDB", "Import tables from a SQL database into MongoDB"),
	MONGOTOSQL("mongoToSql", "MongoDB \u2192 SQL", "Export MongoDB collections into a SQL database"),
	EXPORT("export", "Export", "Export data to JSON, CSV, SQL, BSON or another collection"),
	IMPORT("import", "Import", "Import data from JSON, CSV, SQL, BSON or a dump"),
	QUERY_PROFILER("queryProfiler", "Profiler", "Find slow queries with the query profiler"),
	TASKS("tasks", "Tasks", "Show and run saved and scheduled tasks"),
	DATAMASKING("dataMasking", "Data Masking", "Mask or anonymise the data of a collection"),
	RESCHEMA("reschema", "Reschema", "Restructure collections into a new schema"),
	USERS("users", "Users", "Manage the users of the selected database"),
	ROLES("roles", "Roles", "Manage the roles of the selected database"),
	COMPARE("compare", "Compare", "Compare and synchronise two collections"),
	SCHEMA("schema", "Schema", "Analyse the schema of the selected collection"),
	FEEDBACK("feedback", "Feedback", "Tell us what you think"),
	WANT_MORE("wantMore", "Want more?", "See what the other editions offer");

	/**
	 * Written once by the constructor; every item's id differs from the others, so a reported id
	 * names exactly one item.
	 */
	private final String id;

	private final String name;

	private final String toolTipText;

	/**
	 * Arguments go in the order id, label, tooltip; swapping the first two would report clicks
	 * under the label text.
	 */
	ToolbarItemType(String id, String name, String toolTipText) {
		this.id = id;
		this.name = name;
		this.toolTipText = toolTipText;
	}

	/** The id a click on the item is reported with. */
	public String getId() {
		return id;
	}

	/** The label shown with the icon. */
	public String getName() {
		return name;
	}

	public String getToolTipText() {
		return toolTipText;
	}
}
