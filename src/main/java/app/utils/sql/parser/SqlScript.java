/*
 * Splits a script's tokens into statements at each semicolon and at the end token, and parses each
 * run of tokens with SqlParser.parseStatement. The statements are kept in text order so that
 * statementAt can find the one under an offset. A parse exception from any statement passes
 * straight out of parse, so no script is built.
 */
package app.utils.sql.parser;

import java.util.ArrayList;
import java.util.List;

import app.utils.sql.parser.SqlParser.Kind;
import app.utils.sql.parser.SqlParser.Token;

/**
 * A SQL script: the statements of a text, separated by semicolons.
 */
public final class SqlScript {

	private final List<SqlStatement> statements;

	private SqlScript(List<SqlStatement> statements) {
		this.statements = statements;
	}

	/**
	 * Reads every statement of the text.
	 *
	 * @throws app.utils.parsing.PositionedParseException at the first error, with its offset in the text
	 */
	public static SqlScript parse(String text) {
		List<Token> tokens = SqlParser.tokenize(text);
		List<SqlStatement> statements = new ArrayList<>();
		List<Token> current = new ArrayList<>();
		for (Token token : tokens) {
			if (token.is(";") || token.kind() == Kind.END) {
				if (!current.isEmpty()) {
					// Each run gets its own END token at the separator's position, so the
					// statement parser sees a terminated stream; empty runs such as ";;" or a
					// trailing semicolon make no statement.
					current.add(new Token(Kind.END, "", token.pos(), token.pos()));
					statements.add(SqlParser.parseStatement(text, current, token.end()));
					current = new ArrayList<>();
				}
			} else {
				current.add(token);
			}
		}
		return new SqlScript(statements);
	}

	/** How many statements the script has. */
	public int size() {
		return statements.size();
	}

	/**
	 * The statement at an offset of the text: the last one that starts at or before it (the first
	 * one when the offset lies before all), or null when the script has none.
	 */
	public SqlStatement statementAt(int offset) {
		// Starting from the first statement lets an offset before all of them still resolve. For
		// statements starting at 3 and 20, offset 0 gives the one at 3 and offset 25 gives the one
		// at 20.
		SqlStatement found = statements.isEmpty() ? null : statements.get(0);
		for (SqlStatement statement : statements) {
			if (statement.getStart() <= offset) {
				found = statement;
			}
		}
		return found;
	}
}
