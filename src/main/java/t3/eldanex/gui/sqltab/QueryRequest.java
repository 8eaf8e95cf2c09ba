/*
 * Takes its text and query from the parsed statement once, at construction, using the tab's
 * connection and database at that moment, so later changes on the tab do not reach an existing
 * request.
 */
package t3.eldanex.gui.sqltab;

import app.utils.query.model.RunnableQuery;
import app.utils.sql.parser.SqlStatement;

/**
 * A statement of the SQL editor to run: its text and its query on the tab's connection and
 * database.
 */
final class QueryRequest {

	final String statement;

	private final RunnableQuery query;

	QueryRequest(SqlTab tab, SqlStatement sql) {
		this.statement = sql.getText();
		this.query = sql.toQuery(tab.getConnection(), tab.getDatabase());
	}

	String getSqlText() {
		return statement;
	}

	RunnableQuery getQuery() {
		return query;
	}
}
