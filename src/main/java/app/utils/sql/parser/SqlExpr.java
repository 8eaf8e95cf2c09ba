/*
 * Sealed tree of expression nodes that SqlParser builds, so a switch over the permitted records
 * can be exhaustive. The negated flags fold NOT IN, NOT LIKE, IS NOT NULL and NOT BETWEEN into
 * their own node instead of wrapping it in Not, which the parser uses only for a prefix NOT.
 */
package app.utils.sql.parser;

import java.util.List;

/**
 * An expression of a SQL statement, as the parser reads it.
 */
public sealed interface SqlExpr {

	/** A field of the documents; {@code path} in dot notation. */
	record Column(String path) implements SqlExpr {
	}

	/** A constant: string, number, boolean, null or ObjectId. */
	record Literal(Object value) implements SqlExpr {
	}

	/** {@code left op right} with op one of = != &lt; &lt;= &gt; &gt;=. */
	record Compare(String op, SqlExpr left, SqlExpr right) implements SqlExpr {
	}

	/** {@code AND} ({@code and} true) or {@code OR} of the terms. */
	record Logical(boolean and, List<SqlExpr> terms) implements SqlExpr {
	}

	record Not(SqlExpr term) implements SqlExpr {
	}

	record In(SqlExpr term, List<SqlExpr> values, boolean negated) implements SqlExpr {
	}

	/**
	 * pattern is the quoted text without its quotes, wildcards left as written.
	 */
	record Like(SqlExpr term, String pattern, boolean negated) implements SqlExpr {
	}

	record IsNull(SqlExpr term, boolean negated) implements SqlExpr {
	}

	record Between(SqlExpr term, SqlExpr low, SqlExpr high, boolean negated) implements SqlExpr {
	}

	/** An aggregate function: COUNT, SUM, AVG, MIN or MAX; {@code arg} is null for {@code COUNT(*)}. */
	record Aggregate(String function, SqlExpr arg) implements SqlExpr {
	}
}
