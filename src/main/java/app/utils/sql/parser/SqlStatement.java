/*
 * Holds one parsed SELECT: its source text and offsets, and the clause fields that SqlTranslator
 * reads through package access. The constructor derives the Plan from those fields once, eagerly.
 * An invalid statement therefore fails while the script is parsed, with a PositionedParseException
 * at the statement's start. toQuery then only wraps the finished plan as a find or an aggregation.
 */
package app.utils.sql.parser;

import java.util.List;

import app.utils.connman.Connection2;
import app.utils.parsing.PositionedParseException;
import app.utils.query.model.AggregateQuery;
import app.utils.query.model.FindQuery;
import app.utils.query.model.RunnableQuery;

/**
 * One SELECT statement of a SQL script: its text, where it stands in the script, and its clauses.
 */
public final class SqlStatement {

	/** A column of the SELECT list with its name in the result (null: none given). */
	public record SelectItem(SqlExpr expr, String alias) {
	}

	/** A term of ORDER BY. */
	public record OrderItem(SqlExpr expr, boolean descending) {
	}

	private final String text;

	private final int start;

	private final int end;

	/**
	 * With a non-empty SELECT list, the translator groups by the selected columns; with SELECT *
	 * it has no effect.
	 */
	final boolean distinct;

	/** The SELECT list; empty for {@code SELECT *}. */
	final List<SelectItem> columns;

	/**
	 * Also a prefix the translator strips from column paths, so "users.name" in a query on users
	 * means name.
	 */
	final String collection;

	/**
	 * Null when FROM gives no alias; otherwise stripped from column paths before the collection
	 * name is.
	 */
	final String tableAlias;

	/**
	 * Null when there is no WHERE; the translator then uses an empty filter or adds no $match
	 * stage.
	 */
	final SqlExpr where;

	final List<SqlExpr> groupBy;

	final SqlExpr having;

	final List<OrderItem> orderBy;

	/**
	 * Null when absent; otherwise it becomes the find's limit or a $limit stage.
	 */
	final Integer limit;

	/**
	 * Null when absent; otherwise it becomes the find's skip or a $skip stage.
	 */
	final Integer offset;

	private final SqlTranslator.Plan plan;

	SqlStatement(String text, int start, int end, boolean distinct, List<SelectItem> columns, String collection,
			String tableAlias, SqlExpr where, List<SqlExpr> groupBy, SqlExpr having, List<OrderItem> orderBy,
			Integer limit, Integer offset) {
		this.text = text;
		this.start = start;
		this.end = end;
		this.distinct = distinct;
		this.columns = columns;
		this.collection = collection;
		this.tableAlias = tableAlias;
		this.where = where;
		this.groupBy = groupBy;
		this.having = having;
		this.orderBy = orderBy;
		this.limit = limit;
		this.offset = offset;
		// Every field must be set before this call, because translate reads them from this object.
		try {
			this.plan = SqlTranslator.translate(this);
		} catch (IllegalArgumentException e) {
			// Translator errors carry no position, so they are reported at the statement's first
			// character.
			throw new PositionedParseException(e.getMessage(), start);
		}
	}

	/** The statement as a MongoDB find or aggregation on the connection's database. */
	public RunnableQuery toQuery(Connection2 connection, String database) {
		// A plan with a pipeline has null find parts, so exactly one branch has data to use.
		if (plan.pipeline() != null) {
			return new AggregateQuery(connection, database, collection, plan.pipeline());
		}
		return new FindQuery(connection, database, collection, plan.filter(), plan.projection(), plan.sort(),
				plan.skip(), plan.limit());
	}

	/** The statement's text, without the closing semicolon. */
	public String getText() {
		return text;
	}

	/** Offset of the statement's first character in the script. */
	public int getStart() {
		return start;
	}

	/** Offset just past the statement (past its semicolon, if it has one) in the script. */
	public int getEnd() {
		return end;
	}

	/** The collection named in FROM. */
	public String getCollection() {
		return collection;
	}

	@Override
	public String toString() {
		return text;
	}
}
