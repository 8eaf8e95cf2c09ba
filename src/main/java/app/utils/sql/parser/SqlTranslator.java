/*
 * Turns one SqlStatement into a Plan. Grouping, aggregates, HAVING or DISTINCT on columns lead to
 * grouped(). Renamed columns lead to a $match/$sort/$skip/$limit/$project pipeline, and everything
 * else to a find. filter, compare and sort serve both paths and take a function that maps an
 * operand to a field name. That function sends WHERE operands to document fields, and sends HAVING
 * and ORDER BY operands of a grouped query to _id keys or aggregate outputs. The aggregates map is
 * filled from the SELECT list and can grow while HAVING and ORDER BY are translated.
 */
package app.utils.sql.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import org.bson.BsonRegularExpression;
import org.bson.Document;

import app.utils.sql.parser.SqlStatement.OrderItem;
import app.utils.sql.parser.SqlStatement.SelectItem;

/**
 * Translates a SELECT into a MongoDB find, or into an aggregation pipeline when the statement
 * groups, uses aggregate functions, DISTINCT or renames columns. Rule violations are thrown as
 * {@link IllegalArgumentException}s.
 */
final class SqlTranslator {

	/** The translation: a find (filter, projection, sort, skip, limit) or a pipeline (then the rest is null). */
	record Plan(Document filter, Document projection, Document sort, Integer skip, Integer limit,
			List<Document> pipeline) {
	}

	/**
	 * Used both for field-to-value comparisons and for field-to-field comparisons inside $expr.
	 */
	private static final Map<String, String> OPERATORS = Map.of("=", "$eq", "!=", "$ne", "<", "$lt", "<=", "$lte", ">",
			"$gt", ">=", "$gte");

	/**
	 * Read-only input; one translator is made per statement, so the aggregates map starts empty
	 * each time.
	 */
	private final SqlStatement statement;

	/** Output names of the aggregates the statement uses, in the order they are met. */
	private final Map<SqlExpr.Aggregate, String> aggregates = new LinkedHashMap<>();

	private SqlTranslator(SqlStatement statement) {
		this.statement = statement;
	}

	static Plan translate(SqlStatement statement) {
		return new SqlTranslator(statement).plan();
	}

	private Plan plan() {
		// DISTINCT * is SELECT *: each document differs from the others by its _id
		boolean grouped = !statement.groupBy.isEmpty() || (statement.distinct && !statement.columns.isEmpty()) || statement.having != null
				|| statement.columns.stream().anyMatch(c -> c.expr() instanceof SqlExpr.Aggregate);
		// For example "SELECT DISTINCT a FROM c" is grouped on a, while "SELECT DISTINCT * FROM c"
		// stays a find.
		if (grouped) {
			return grouped();
		}
		Document filter = statement.where == null ? new Document() : filter(statement.where, this::whereField);
		Document sort = sort(this::sourceField);
		// A column counts as renamed only when its alias differs from its stripped path, so "t.a
		// AS a" with table alias t still uses a plain projection.
		boolean renamed = statement.columns.stream().anyMatch(c -> c.alias() != null && !c.alias().equals(path(c.expr())));
		if (!renamed) {
			Document projection = null;
			// For SELECT * the projection stays null, so the find returns whole documents.
			if (!statement.columns.isEmpty()) {
				projection = new Document();
				for (SelectItem item : statement.columns) {
					projection.append(path(item.expr()), 1);
				}
				// _id is excluded unless the SELECT list names it; putIfAbsent keeps an explicit
				// _id at 1.
				projection.putIfAbsent("_id", 0);
			}
			return new Plan(filter, projection, sort, statement.offset, statement.limit, null);
		}
		List<Document> pipeline = new ArrayList<>();
		if (!filter.isEmpty()) {
			pipeline.add(new Document("$match", filter));
		}
		// Sorting and paging come before $project, because the sort uses source fields
		// (sourceField maps aliases back to columns) that $project drops.
		paging(pipeline, sort);
		Document project = new Document();
		for (SelectItem item : statement.columns) {
			// Each output takes the value at its source path, e.g. "a.b AS x" gives x: "$a.b".
			project.append(outName(item), "$" + path(item.expr()));
		}
		project.putIfAbsent("_id", 0);
		pipeline.add(new Document("$project", project));
		return new Plan(null, null, null, null, null, pipeline);
	}

	/**
	 * Builds the pipeline $match (WHERE), $group, $match (HAVING), $sort/$skip/$limit, then a
	 * $project that turns group keys and accumulators into the selected columns.
	 */
	private Plan grouped() {
		List<SqlExpr> keys = new ArrayList<>(statement.groupBy);
		// DISTINCT without GROUP BY groups by every selected column, so "SELECT DISTINCT a, b"
		// groups on a and b.
		if (keys.isEmpty() && statement.distinct) {
			statement.columns.forEach(c -> keys.add(c.expr()));
		}
		List<String> keyPaths = new ArrayList<>();
		for (SqlExpr key : keys) {
			if (!(key instanceof SqlExpr.Column)) {
				throw new IllegalArgumentException("Only fields can be grouped by");
			}
			keyPaths.add(path(key));
		}
		for (SelectItem item : statement.columns) {
			if (item.expr() instanceof SqlExpr.Aggregate aggregate) {
				// Each distinct aggregate gets one output name, its alias or a default such as
				// "sum_a_b" for SUM(a.b). putIfAbsent keeps the first name when the same aggregate
				// is selected twice.
				aggregates.putIfAbsent(aggregate, item.alias() != null ? item.alias() : defaultName(aggregate));
			} else if (!keyPaths.contains(path(item.expr()))) {
				throw new IllegalArgumentException("Column " + path(item.expr())
						+ " must be in GROUP BY or in an aggregate function");
			}
		}
		// HAVING and ORDER BY are translated before $group is built, since groupField may add
		// aggregates used only there, such as HAVING COUNT(*) > 1. Those aggregates then also get
		// an accumulator.
		Function<SqlExpr, String> groupField = expr -> groupField(expr, keyPaths);
		Document having = statement.having == null ? null : filter(statement.having, groupField);
		Document sort = sort(groupField);

		List<Document> pipeline = new ArrayList<>();
		if (statement.where != null) {
			pipeline.add(new Document("$match", filter(statement.where, this::whereField)));
		}
		Document id = null;
		if (!keyPaths.isEmpty()) {
			id = new Document();
			for (String key : keyPaths) {
				// Dotted paths become single keys ("a.b" becomes "a_b"). $ifNull turns a missing
				// field into null, so documents lacking the field and documents holding null land
				// in the same group.
				id.append(keyName(key), new Document("$ifNull", Arrays.asList("$" + key, null)));
			}
		}
		// With no keys, _id is null and $group folds every matched document into one group.
		Document group = new Document("_id", id);
		aggregates.forEach((aggregate, name) -> group.append(name, accumulator(aggregate)));
		pipeline.add(new Document("$group", group));
		if (id == null) {
			// without GROUP BY one row even when nothing matches, as in SQL: COUNT 0, the other aggregates null
			Document none = new Document("_id", null);
			aggregates.forEach((aggregate, name) -> none.append(name, aggregate.function().equals("COUNT") ? 0 : null));
			// $group over no documents outputs nothing. Inside $facet the result is always one
			// document whose rows array holds zero or one group, and $replaceRoot takes that group
			// or the prepared row.
			pipeline.set(pipeline.size() - 1, new Document("$facet", new Document("rows", List.of(new Document("$group", group)))));
			pipeline.add(new Document("$replaceRoot",
					new Document("newRoot", new Document("$ifNull", Arrays.asList(new Document("$arrayElemAt", List.of("$rows", 0)), none)))));
		}
		// Runs after grouping, so its fields are "_id.<key>" names and aggregate output names.
		if (having != null) {
			pipeline.add(new Document("$match", having));
		}
		paging(pipeline, sort);
		Document project = new Document("_id", 0);
		// A grouped SELECT * (reached through GROUP BY or HAVING) lifts every key out of _id under
		// its path and keeps every aggregate met in HAVING or ORDER BY.
		if (statement.columns.isEmpty()) {
			keyPaths.forEach(key -> project.append(key, "$_id." + keyName(key)));
			aggregates.values().forEach(name -> project.append(name, 1));
		}
		for (SelectItem item : statement.columns) {
			if (item.expr() instanceof SqlExpr.Aggregate aggregate) {
				String name = aggregates.get(aggregate);
				String out = item.alias() != null ? item.alias() : name;
				// The same aggregate selected twice under different aliases is computed once.
				// "COUNT(*) AS a, COUNT(*) AS b" gives a: 1 and b: "$a".
				project.append(out, out.equals(name) ? 1 : "$" + name);
			} else {
				project.append(outName(item), "$_id." + keyName(path(item.expr())));
			}
		}
		pipeline.add(new Document("$project", project));
		return new Plan(null, null, null, null, null, pipeline);
	}

	/**
	 * Skip comes before limit, so OFFSET 10 LIMIT 5 yields rows 11 to 15 of the sorted result.
	 */
	private void paging(List<Document> pipeline, Document sort) {
		if (sort != null) {
			pipeline.add(new Document("$sort", sort));
		}
		if (statement.offset != null) {
			pipeline.add(new Document("$skip", statement.offset));
		}
		if (statement.limit != null) {
			pipeline.add(new Document("$limit", statement.limit));
		}
	}

	/**
	 * Returns null when there is no ORDER BY. Keys keep their ORDER BY order, e.g. "ORDER BY a
	 * DESC, b" gives {a: -1, b: 1}.
	 */
	private Document sort(Function<SqlExpr, String> field) {
		if (statement.orderBy.isEmpty()) {
			return null;
		}
		Document sort = new Document();
		for (OrderItem item : statement.orderBy) {
			sort.append(field.apply(item.expr()), item.descending() ? -1 : 1);
		}
		return sort;
	}

	/** The field an operand of WHERE names. */
	private String whereField(SqlExpr expr) {
		if (expr instanceof SqlExpr.Aggregate) {
			throw new IllegalArgumentException("Aggregate functions cannot be used in WHERE (use HAVING)");
		}
		return path(expr);
	}

	/** The field an ORDER BY term names in a find: a column alias stands for its column. */
	private String sourceField(SqlExpr expr) {
		// "SELECT a AS x ... ORDER BY x" sorts on a; names that are not aliases go through
		// whereField, so aggregates are rejected.
		SelectItem item = byAlias(expr);
		return item != null ? path(item.expr()) : whereField(expr);
	}

	/** The field of the grouped documents that an operand of HAVING or ORDER BY names. */
	private String groupField(SqlExpr expr, List<String> keyPaths) {
		// An alias is replaced by its column first. An aggregate not yet seen is added under its
		// default name, and a key column becomes "_id.<key>", e.g. "_id.a_b" for a.b.
		SelectItem item = byAlias(expr);
		if (item != null) {
			expr = item.expr();
		}
		if (expr instanceof SqlExpr.Aggregate aggregate) {
			return aggregates.computeIfAbsent(aggregate, this::defaultName);
		}
		String path = path(expr);
		if (!keyPaths.contains(path)) {
			throw new IllegalArgumentException("Column " + path + " must be in GROUP BY or in an aggregate function");
		}
		return "_id." + keyName(path);
	}

	private SelectItem byAlias(SqlExpr expr) {
		// Only single-segment names are looked up as aliases, and the first matching alias wins,
		// so a bare name that is both an alias and a field means the alias.
		if (expr instanceof SqlExpr.Column column && !column.path().contains(".")) {
			return statement.columns.stream().filter(c -> column.path().equals(c.alias())).findFirst().orElse(null);
		}
		return null;
	}

	/** A column's path without the collection's name or alias in front. */
	private String path(SqlExpr expr) {
		if (expr instanceof SqlExpr.Column column) {
			String path = column.path();
			// The table alias is tried before the collection name, and at most one prefix is
			// removed: with "FROM users u", both "u.name" and "users.name" become "name".
			for (String prefix : new String[] { statement.tableAlias, statement.collection }) {
				if (prefix != null && path.startsWith(prefix + ".")) {
					return path.substring(prefix.length() + 1);
				}
			}
			return path;
		}
		if (expr instanceof SqlExpr.Aggregate aggregate) {
			// Gives a printable form such as "SUM(a)" or "COUNT(*)", used in the renamed check and
			// in error messages.
			return aggregate.function() + "(" + (aggregate.arg() == null ? "*" : path(aggregate.arg())) + ")";
		}
		// Literals have no path, so a value where a field is needed ends translation here.
		throw new IllegalArgumentException("Expected a field name instead of a value");
	}

	private String outName(SelectItem item) {
		return item.alias() != null ? item.alias() : path(item.expr());
	}

	private static String keyName(String path) {
		return path.replace('.', '_');
	}

	private String defaultName(SqlExpr.Aggregate aggregate) {
		String name = aggregate.function().toLowerCase(Locale.ROOT);
		// COUNT(*) becomes "count" and MIN(a.b) becomes "min_a_b".
		return aggregate.arg() == null ? name : name + "_" + keyName(path(aggregate.arg()));
	}

	private Object accumulator(SqlExpr.Aggregate aggregate) {
		if (aggregate.arg() == null) {
			// COUNT(*) adds 1 for every document in the group.
			return new Document("$sum", 1);
		}
		String field = "$" + path(aggregate.arg());
		return switch (aggregate.function()) {
		// COUNT(field) adds 1 only where the field is greater than null in BSON order, that is,
		// present and not null.
		case "COUNT" -> new Document("$sum", new Document("$cond", List.of(new Document("$gt", Arrays.asList(field, null)), 1, 0)));
		case "SUM" -> new Document("$sum", field);
		case "AVG" -> new Document("$avg", field);
		case "MIN" -> new Document("$min", field);
		default -> new Document("$max", field);
		};
	}

	/** The query filter of a condition; {@code field} names the field an operand stands for. */
	private Document filter(SqlExpr expr, Function<SqlExpr, String> field) {
		// The field function decides what each operand names, so the same code serves WHERE and
		// HAVING.
		if (expr instanceof SqlExpr.Logical logical) {
			List<Document> terms = new ArrayList<>();
			for (SqlExpr term : logical.terms()) {
				terms.add(filter(term, field));
			}
			// AND terms are merged into one document while their keys differ: "a = 1 AND b = 2"
			// gives {a: 1, b: 2}. "a > 1 AND a < 5" repeats a, so the whole list goes into $and.
			if (logical.and()) {
				Document merged = new Document();
				for (Document term : terms) {
					if (term.keySet().stream().anyMatch(merged::containsKey)) {
						return new Document("$and", terms);
					}
					merged.putAll(term);
				}
				return merged;
			}
			return new Document("$or", terms);
		}
		if (expr instanceof SqlExpr.Not not) {
			// $nor over a single filter matches exactly the documents that filter does not.
			return new Document("$nor", List.of(filter(not.term(), field)));
		}
		if (expr instanceof SqlExpr.Compare compare) {
			return compare(compare, field);
		}
		if (expr instanceof SqlExpr.In in) {
			List<Object> values = new ArrayList<>();
			// IN values must be literals; a field in the list throws from value.
			in.values().forEach(v -> values.add(value(v)));
			return new Document(field.apply(in.term()), new Document(in.negated() ? "$nin" : "$in", values));
		}
		if (expr instanceof SqlExpr.Like like) {
			BsonRegularExpression regex = new BsonRegularExpression(likePattern(like.pattern()));
			return new Document(field.apply(like.term()), like.negated() ? new Document("$not", regex) : regex);
		}
		if (expr instanceof SqlExpr.IsNull isNull) {
			// {field: null} matches both null and missing fields; IS NOT NULL uses $ne null, which
			// excludes both.
			return new Document(field.apply(isNull.term()), isNull.negated() ? new Document("$ne", null) : null);
		}
		if (expr instanceof SqlExpr.Between between) {
			String name = field.apply(between.term());
			if (between.negated()) {
				// NOT BETWEEN means below low or above high; BETWEEN itself is inclusive at both
				// ends.
				return new Document("$or", List.of(new Document(name, new Document("$lt", value(between.low()))),
						new Document(name, new Document("$gt", value(between.high())))));
			}
			return new Document(name, new Document("$gte", value(between.low())).append("$lte", value(between.high())));
		}
		throw new IllegalArgumentException("Expected a condition");
	}

	private Document compare(SqlExpr.Compare compare, Function<SqlExpr, String> field) {
		SqlExpr left = compare.left();
		SqlExpr right = compare.right();
		String op = compare.op();
		// A literal on the left is swapped to the right and the operator mirrored, so "5 < a"
		// becomes "a > 5"; = and != stay as they are.
		if (left instanceof SqlExpr.Literal && !(right instanceof SqlExpr.Literal)) {
			left = compare.right();
			right = compare.left();
			op = switch (op) {
			case "<" -> ">";
			case "<=" -> ">=";
			case ">" -> "<";
			case ">=" -> "<=";
			default -> op;
			};
		}
		if (left instanceof SqlExpr.Literal) {
			throw new IllegalArgumentException("A comparison needs a field on one side");
		}
		// Two fields are compared through $expr, e.g. "a < b" gives {$expr: {$lt: ["$a", "$b"]}}.
		if (!(right instanceof SqlExpr.Literal)) {
			return new Document("$expr", new Document(OPERATORS.get(op),
					List.of("$" + field.apply(left), "$" + field.apply(right))));
		}
		Object value = value(right);
		// Equality uses the short form {a: 5}; other operators nest, as in {a: {$gt: 5}}.
		return new Document(field.apply(left), op.equals("=") ? value : new Document(OPERATORS.get(op), value));
	}

	private static Object value(SqlExpr expr) {
		if (expr instanceof SqlExpr.Literal literal) {
			return literal.value();
		}
		throw new IllegalArgumentException("Expected a value instead of a field");
	}

	/** The regular expression of a LIKE pattern: % any text, _ one character, anchored at both ends. */
	static String likePattern(String like) {
		// Regex metacharacters in the pattern are escaped, so "a.b%" becomes "^a\.b.*$" before
		// trimming.
		StringBuilder regex = new StringBuilder("^");
		for (char c : like.toCharArray()) {
			if (c == '%') {
				regex.append(".*");
			} else if (c == '_') {
				regex.append('.');
			} else if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) {
				regex.append('\\').append(c);
			} else {
				regex.append(c);
			}
		}
		regex.append('$');
		String result = regex.toString();
		// A leading or trailing ".*" only restates what an unanchored regex already does. Trimming
		// gives "abc%" the pattern "^abc" and "%x%" the pattern "x".
		if (result.endsWith(".*$")) {
			result = result.substring(0, result.length() - 3);
		}
		if (result.startsWith("^.*")) {
			result = result.substring(3);
		}
		return result;
	}
}
