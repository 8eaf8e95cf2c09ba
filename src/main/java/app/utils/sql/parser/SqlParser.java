/*
 * Two stages: tokenize turns text into a token list ending with END, and parseStatement runs a
 * recursive-descent parser over one statement's tokens, its only moving state being the index of
 * the next token. Clauses are read in fixed order, SELECT, FROM, WHERE, GROUP BY, HAVING, ORDER
 * BY, LIMIT, OFFSET, and in conditions OR binds loosest, then AND, then NOT, then predicates.
 * Helpers look with peek, consume with next, accept or expect, and fail through error at the
 * current token.
 */
package app.utils.sql.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bson.types.ObjectId;

import app.utils.parsing.PositionedParseException;
import app.utils.sql.parser.SqlStatement.OrderItem;
import app.utils.sql.parser.SqlStatement.SelectItem;

/**
 * Reads SQL text: splits it into tokens, then reads SELECT statements from them by recursive
 * descent. Errors carry the offset of the token where reading failed.
 */
final class SqlParser {

	/**
	 * WORD is an unquoted name or keyword, NAME a quoted name, STRING a single-quoted literal.
	 */
	enum Kind {
		WORD, NAME, STRING, NUMBER, SYMBOL, END
	}

	/** A token; {@code text} is the word, the unquoted name or string, the number or the symbol. */
	record Token(Kind kind, String text, int pos, int end) {

		/**
		 * Words match ignoring case and symbols exactly; NAME and STRING tokens never match, so a
		 * double-quoted "SELECT" is not a keyword.
		 */
		boolean is(String word) {
			return (kind == Kind.WORD && text.equalsIgnoreCase(word)) || (kind == Kind.SYMBOL && text.equals(word));
		}
	}

	/**
	 * Two-character symbols come first so "<=" is not read as "<" then "=".
	 */
	private static final List<String> SYMBOLS = List.of("<>", "!=", "<=", ">=", "=", "<", ">", "(", ")", ",", "*",
			";", ".", "-");

	private static final List<String> AGGREGATES = List.of("COUNT", "SUM", "AVG", "MIN", "MAX");

	private final String source;

	private final List<Token> tokens;

	private int index;

	private SqlParser(String source, List<Token> tokens) {
		this.source = source;
		this.tokens = tokens;
	}

	/** Splits the text into tokens, skipping blanks and comments; the list ends with an END token. */
	static List<Token> tokenize(String text) {
		List<Token> out = new ArrayList<>();
		int i = 0;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (text.startsWith("--", i)) {
				while (i < n && text.charAt(i) != '\n') {
					i++;
				}
			} else if (text.startsWith("/*", i)) {
				int close = text.indexOf("*/", i + 2);
				if (close < 0) {
					throw new PositionedParseException("Unclosed comment", i);
				}
				i = close + 2;
			} else if (Character.isLetter(c) || c == '_' || c == '$') {
				int s = i;
				while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_' || text.charAt(i) == '$')) {
					i++;
				}
				out.add(new Token(Kind.WORD, text.substring(s, i), s, i));
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
				int s = i;
				// Digits and dots are taken greedily, so 1.2.3 is one NUMBER token, rejected later
				// when number parses it.
				while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.')) {
					i++;
				}
				if (i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
					i++;
					if (i < n && (text.charAt(i) == '+' || text.charAt(i) == '-')) {
						i++;
					}
					while (i < n && Character.isDigit(text.charAt(i))) {
						i++;
					}
				}
				out.add(new Token(Kind.NUMBER, text.substring(s, i), s, i));
			} else if (c == '\'' || c == '"' || c == '`' || c == '[') {
				char close = c == '[' ? ']' : c;
				StringBuilder value = new StringBuilder();
				int s = i++;
				while (true) {
					if (i >= n) {
						throw new PositionedParseException(c == '\'' ? "Unclosed string" : "Unclosed name", s);
					}
					char d = text.charAt(i++);
					if (d == close) {
						// A doubled closing quote is one quote character, so 'it''s' reads as
						// it's; a bracketed name ends at its first ']'.
						if (close != ']' && i < n && text.charAt(i) == close) {
							value.append(close);
							i++;
						} else {
							break;
						}
					} else {
						value.append(d);
					}
				}
				out.add(new Token(c == '\'' ? Kind.STRING : Kind.NAME, value.toString(), s, i));
			} else {
				int at = i;
				// The first symbol in list order that matches wins; a character matching none,
				// such as '+', fails at its offset.
				String symbol = SYMBOLS.stream().filter(sym -> text.startsWith(sym, at)).findFirst()
						.orElseThrow(() -> new PositionedParseException("Unexpected character '" + c + "'", at));
				out.add(new Token(Kind.SYMBOL, symbol, i, i + symbol.length()));
				i += symbol.length();
			}
		}
		out.add(new Token(Kind.END, "", n, n));
		return out;
	}

	/**
	 * Reads the statement made of {@code tokens} (no semicolon, ending with an END token) of
	 * {@code source}; {@code end} is the offset just past the statement in the script.
	 */
	static SqlStatement parseStatement(String source, List<Token> tokens, int end) {
		return new SqlParser(source, tokens).select(end);
	}

	private Token peek() {
		return tokens.get(index);
	}

	private Token next() {
		return tokens.get(index++);
	}

	private boolean accept(String word) {
		if (peek().is(word)) {
			index++;
			return true;
		}
		return false;
	}

	private Token expect(String word) {
		if (!peek().is(word)) {
			throw error("Expected " + word);
		}
		return next();
	}

	private PositionedParseException error(String expected) {
		Token t = peek();
		// Example: for SELECT a FROM the collection name is missing, giving "Expected a collection
		// name but the statement ended" at the END token's offset.
		return new PositionedParseException(expected + (t.kind() == Kind.END ? " but the statement ended" : " but found '" + t.text() + "'"), t.pos());
	}

	private SqlStatement select(int end) {
		int start = peek().pos();
		if (!peek().is("SELECT")) {
			throw error("Expected SELECT (only SELECT statements can be run)");
		}
		next();
		boolean distinct = accept("DISTINCT");
		List<SelectItem> columns = new ArrayList<>();
		if (!accept("*")) {
			do {
				SqlExpr expr = operand();
				String alias = null;
				if (accept("AS")) {
					alias = name("a column name");
				} else if (peek().kind() == Kind.NAME || (peek().kind() == Kind.WORD && !isKeyword(peek()))) {
					alias = name("a column name");
				}
				columns.add(new SelectItem(expr, alias));
			} while (accept(","));
		}
		expect("FROM");
		String collection = dotted("a collection name");
		String tableAlias = null;
		// The collection alias follows the same rule, so FROM users u sets tableAlias to u, while
		// a keyword such as WHERE ends the clause.
		if (accept("AS") || (peek().kind() == Kind.WORD && !isKeyword(peek())) || peek().kind() == Kind.NAME) {
			tableAlias = name("a name for the collection");
		}
		SqlExpr where = accept("WHERE") ? expression() : null;
		List<SqlExpr> groupBy = new ArrayList<>();
		if (accept("GROUP")) {
			expect("BY");
			do {
				groupBy.add(operand());
			} while (accept(","));
		}
		SqlExpr having = accept("HAVING") ? expression() : null;
		List<OrderItem> orderBy = new ArrayList<>();
		if (accept("ORDER")) {
			expect("BY");
			do {
				SqlExpr expr = operand();
				boolean descending = accept("DESC");
				if (!descending) {
					accept("ASC");
				}
				orderBy.add(new OrderItem(expr, descending));
			} while (accept(","));
		}
		Integer limit = null;
		Integer offset = null;
		if (accept("LIMIT")) {
			limit = count();
			// The two-number form means offset then limit: LIMIT 10, 20 gives offset 10 and limit
			// 20.
			if (accept(",")) {
				offset = limit;
				limit = count();
			}
		}
		if (accept("OFFSET")) {
			offset = count();
		}
		// Leftover tokens, a semicolon included, fail here at the first of them.
		if (peek().kind() != Kind.END) {
			throw error("Expected the end of the statement");
		}
		// The text runs from SELECT to the end of the last consumed token, leaving out trailing
		// blanks and comments.
		String text = source.substring(start, tokens.get(index - 1).end());
		return new SqlStatement(text, start, end, distinct, columns, collection, tableAlias, where, groupBy, having,
				orderBy, limit, offset);
	}

	private static boolean isKeyword(Token t) {
		return SqlIdentifiers.KEYWORDS.contains(t.text().toUpperCase(Locale.ROOT));
	}

	private int count() {
		Token t = peek();
		// Only plain digits pass, so 1.5, 1e3 and a minus sign are rejected here.
		if (t.kind() != Kind.NUMBER || !t.text().matches("\\d+")) {
			throw error("Expected a whole number");
		}
		next();
		return Integer.parseInt(t.text());
	}

	private String name(String what) {
		Token t = peek();
		if (t.kind() == Kind.NAME || (t.kind() == Kind.WORD && !isKeyword(t))) {
			next();
			return t.text();
		}
		throw error("Expected " + what);
	}

	/** A name, or names joined by dots. */
	private String dotted(String what) {
		StringBuilder path = new StringBuilder(name(what));
		while (accept(".")) {
			path.append('.').append(name(what));
		}
		return path.toString();
	}

	private SqlExpr expression() {
		List<SqlExpr> terms = new ArrayList<>();
		terms.add(conjunction());
		while (accept("OR")) {
			terms.add(conjunction());
		}
		return terms.size() == 1 ? terms.get(0) : new SqlExpr.Logical(false, terms);
	}

	private SqlExpr conjunction() {
		List<SqlExpr> terms = new ArrayList<>();
		terms.add(negation());
		while (accept("AND")) {
			terms.add(negation());
		}
		// AND binds tighter than OR: a = 1 OR b = 2 AND c = 3 gives an OR of the first comparison
		// and an AND of the other two.
		return terms.size() == 1 ? terms.get(0) : new SqlExpr.Logical(true, terms);
	}

	private SqlExpr negation() {
		if (accept("NOT")) {
			// Prefix NOT takes the next negation or predicate, so NOT a = 1 AND b = 2 negates only
			// the first comparison.
			return new SqlExpr.Not(negation());
		}
		return predicate();
	}

	private SqlExpr predicate() {
		// Parentheses restart at OR level and must hold a full condition; a bracketed operand such
		// as (a) = 1 fails.
		if (accept("(")) {
			SqlExpr inner = expression();
			expect(")");
			return inner;
		}
		SqlExpr left = operand();
		Token t = peek();
		if (t.kind() == Kind.SYMBOL && List.of("=", "!=", "<>", "<", "<=", ">", ">=").contains(t.text())) {
			next();
			return new SqlExpr.Compare(t.text().equals("<>") ? "!=" : t.text(), left, operand());
		}
		if (accept("IS")) {
			boolean negated = accept("NOT");
			expect("NULL");
			return new SqlExpr.IsNull(left, negated);
		}
		// This NOT is the infix form, as in x NOT IN (1, 2), valid only before IN, LIKE or
		// BETWEEN.
		boolean negated = accept("NOT");
		if (accept("IN")) {
			expect("(");
			List<SqlExpr> values = new ArrayList<>();
			do {
				values.add(literal());
			} while (accept(","));
			expect(")");
			return new SqlExpr.In(left, values, negated);
		}
		if (accept("LIKE")) {
			if (peek().kind() != Kind.STRING) {
				throw error("Expected a pattern in quotes");
			}
			return new SqlExpr.Like(left, next().text(), negated);
		}
		if (accept("BETWEEN")) {
			SqlExpr low = operand();
			// The AND of BETWEEN is consumed here, so a BETWEEN 1 AND 5 AND b = 2 still splits
			// into two AND terms after 5.
			expect("AND");
			return new SqlExpr.Between(left, low, operand(), negated);
		}
		throw error(negated ? "Expected IN, LIKE or BETWEEN" : "Expected a comparison");
	}

	/** A column, an aggregate function or a constant. */
	private SqlExpr operand() {
		Token t = peek();
		// One token of lookahead: a word followed by '(' may be a function; a WORD is never the
		// last token, so index + 1 exists.
		if (t.kind() == Kind.WORD && tokens.get(index + 1).is("(")) {
			String function = t.text().toUpperCase(Locale.ROOT);
			if (AGGREGATES.contains(function)) {
				index += 2;
				// COUNT(*) keeps a null argument; other aggregates and COUNT(field) take a field
				// path, not an expression.
				SqlExpr arg = function.equals("COUNT") && accept("*") ? null : new SqlExpr.Column(dotted("a field name"));
				expect(")");
				return new SqlExpr.Aggregate(function, arg);
			}
		}
		if (t.kind() == Kind.NAME || (t.kind() == Kind.WORD && !isKeyword(t) && !t.text().equalsIgnoreCase("ObjectId"))) {
			return new SqlExpr.Column(dotted("a field name"));
		}
		return literal();
	}

	private SqlExpr literal() {
		Token t = peek();
		if (t.kind() == Kind.STRING) {
			next();
			return new SqlExpr.Literal(t.text());
		}
		// A minus belongs only to a number, so -x for a column fails with Expected a number.
		if (t.kind() == Kind.NUMBER || t.is("-")) {
			boolean minus = accept("-");
			Token number = peek();
			if (number.kind() != Kind.NUMBER) {
				throw error("Expected a number");
			}
			next();
			return new SqlExpr.Literal(number(number, minus));
		}
		if (accept("NULL")) {
			return new SqlExpr.Literal(null);
		}
		if (t.is("TRUE") || t.is("FALSE")) {
			next();
			return new SqlExpr.Literal(t.is("TRUE"));
		}
		if (t.is("ObjectId")) {
			next();
			expect("(");
			Token hex = peek();
			if (hex.kind() != Kind.STRING || !ObjectId.isValid(hex.text())) {
				throw error("Expected an ObjectId in quotes");
			}
			next();
			expect(")");
			return new SqlExpr.Literal(new ObjectId(hex.text()));
		}
		throw error("Expected a value");
	}

	private Object number(Token t, boolean minus) {
		String text = (minus ? "-" : "") + t.text();
		try {
			// Whole numbers become Integer when they fit and Long otherwise: 5 gives Integer 5,
			// 3000000000 gives Long; a dot or exponent gives Double.
			if (text.matches("-?\\d+")) {
				long value = Long.parseLong(text);
				return value == (int) value ? (Object) (int) value : (Object) value;
			}
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			// Whole numbers beyond the long range and malformed ones such as 1.2.3 end here, at
			// the number token's offset.
			throw new PositionedParseException("Not a number: " + t.text(), t.pos());
		}
	}
}
