/*
 * The volatile field makes a context set on one thread visible to getContext on another, and
 * setContext swaps the whole context at once.
 */
package app.utils.sql.parser.context;

/**
 * Holds the current {@link SqlContext}; shared so that a new context reaches its readers.
 */
public class SqlContextHolder {

	private volatile SqlContext context;

	public SqlContextHolder(SqlContext context) {
		this.context = context;
	}

	public SqlContext getContext() {
		return context;
	}

	public void setContext(SqlContext context) {
		this.context = context;
	}
}
