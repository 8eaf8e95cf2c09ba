/*
 * Dataset whose rows come from an SQL query. Its name is how column references and joins refer to
 * it, kept apart from the query text.
 */
package t3.utils.migration;

/**
 * A dataset read from an SQL query.
 */
public class QuerySource implements UnitSource {

	private final String name;

	private final String query;

	public QuerySource(String name, String query) {
		this.name = name;
		this.query = query;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getQuery() {
		return query;
	}
}
