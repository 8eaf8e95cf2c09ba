/*
 * Tests ShellParser, which splits a mongo shell script into top-level statements with their
 * offsets and syntax errors, and QueryExtractor, which recognises find and aggregate chains among
 * those statements and builds a query from them. Statement texts are compared as the parse tree
 * gives them, with the whitespace between tokens gone, so 'use test' appears as 'usetest'. Error
 * places are written as line:column, both counted from 0, as the expected strings show: '#today'
 * sits on the fourteenth line, reported as 13.
 */
package t3.utils.shell.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import t3.utils.editor.diagnostics.SyntaxError;
import t3.utils.queries.find.NamespaceKey;

class ShellParserTest {

	private static List<String> texts(ShellParser parser) {
		// getText joins the statement's tokens without the spaces between them, which is why the
		// expected lists hold texts such as 'varx={n:1}'.
		return parser.getStatements().stream().map(s -> s.getStatement().getText()).collect(Collectors.toList());
	}

	private static List<String> errorTexts(ShellParser parser) {
		// Gives each error as 'line:column message'; for example, a stray '}' alone on the third
		// line gives '2:0 unexpected '}''.
		return parser.getErrors().stream().map(e -> e.getLine() + ":" + e.getColumn() + " " + e.getMessage())
				.collect(Collectors.toList());
	}

	/**
	 * Fails unless the script parses with no errors into exactly one statement, and returns that
	 * statement.
	 */
	private static StatementInfo only(String script) {
		final ShellParser parser = ShellParser.parse(script, true);
		assertEquals(List.of(), parser.getErrors());
		assertEquals(1, parser.getStatements().size());
		return parser.getStatements().get(0);
	}

	@Test
	void splitsTopLevelStatementsWithHelpersAndLineEnds() {
		final ShellParser parser = ShellParser.parse("use test\nvar x = {n: 1}\nfunction f(a) { return a * 2; }\n"
				+ "db.c.insertOne({a: f(x.n)}); show collections\nit\nconst k = `${x.n}`\ndb.c\n  .find({a: /^b/i})", true);
		assertEquals(List.of(), parser.getErrors());
		// A semicolon ends the insertOne statement, so 'show collections' on the same line is a
		// statement of its own; the line that starts with '.find' joins the 'db.c' line before it
		// into one statement.
		assertEquals(List.of("usetest", "varx={n:1}", "functionf(a){returna*2;}", "db.c.insertOne({a:f(x.n)});", "showcollections", "it", "constk=`${x.n}`",
				"db.c.find({a:/^b/i})"), texts(parser));
		// a word that is a helper command elsewhere stays a name
		assertEquals(List.of(), ShellParser.parse("var show = db.use.find({it: 1}) / 2", true).getErrors());
	}

	/** Every rule and alternative of the grammar, so each builds its tree class. */
	@Test
	void readsTheJavaScriptFormsOfScripts() {
		final String script = String.join("\n", "#!/usr/bin/env mongosh", "import x, * as ns from 'm'", "import {a as b, c} from 'm'",
				"export {a, b as c} from 'm'", "export default 5", "switch (x) { case 1: y(); break; default: z() }", "with (o) { p() }",
				"debugger", "do { i++ } while (i < 3)", "for (var k in o) {}", "for (const v of xs) {}", "outer: for (;;) { continue outer }",
				"class C extends D { static s = 1; #p = 2; get g() { return this.#p } set g(v) {} *gen() { yield 1 } }",
				"var o = { get a() { return 1 }, set a(v) {}, async *m() {}, [k]: 1, ...r, s, d: #today }", "var t = tag`a${1}b${`c${2}`}`",
				"var big = 10n + 0x1Fn, n = new Date(), m = new.target, im = import('x')", "let {a: aa, b: [bb]} = obj",
				"x ??= 1; x **= 2; x >>>= 1", "void 0, delete o.p, typeof o, !o, ~o, -o, +o, --o, o--, o instanceof Object, 'a' in o",
				"var f = async (a, b = 1, ...c) => { return a }, g = async function* () {}", "try { throw e } catch { } finally { }",
				"if (a) b(); else if (c) d(); else e()", "var q = a ? b : c ?? d || e && f | g ^ h & i == j < k << l + m * n ** o",
				"a = ++i + o[k] + (await p) + super.x + (class {}) + /re/g.source + null + true");
		final ShellParser parser = ShellParser.parse(script, true);
		// no hashtag is known to the query reader
		assertEquals(List.of("13:80 unrecognized hashtag - #today"), errorTexts(parser));
		assertEquals(25, parser.getStatements().size());
	}

	@Test
	void findsTheStatementAtTheCaret() {
		final String script = "var a = 1;\n\ndb.c.find({a: a})\n  .limit(2)\nprint(a)";
		final ShellParser parser = ShellParser.parse(script, true);
		// An offset inside the second line of the chained find.
		final int inFind = script.indexOf("limit");
		// Offsets index into the script string; the statement runs from 'db' to the ')' of
		// limit(2), across the line break.
		assertEquals("db.c.find({a: a})\n  .limit(2)", script.substring(parser.statementAt(inFind).getStartOffset(),
				parser.statementAt(inFind).getEndOffset()));
		// just past the statement's last character still belongs to it
		assertEquals("print(a)", parser.statementAt(script.length()).getStatement().getText());
		// This offset is the empty line between 'var a = 1;' and the find, which belongs to no
		// statement, so the result is null.
		assertNull(parser.statementAt(script.indexOf("\n\n") + 1));
		assertEquals(parser.statementAt(inFind), parser.filteredStatementAt(inFind));
		// filteredStatementAt gives the same statement as statementAt on the find, yet null at
		// offset 0, inside the var statement.
		assertNull(parser.filteredStatementAt(0));
	}

	@Test
	void detectsFindAndAggregateCalls() {
		assertTrue(QueryExtractor.isFindCall(only("db.c.find({a: 1}).sort({b: -1}).limit(5)").getStatement()));
		// Bracket access to the collection counts as a find call too, as do getSiblingDB with
		// getCollection and, for aggregate, getSisterDB.
		assertTrue(QueryExtractor.isFindCall(only("db['c'].find()").getStatement()));
		assertTrue(QueryExtractor.isFindCall(only("db.getSiblingDB('x').getCollection('c').find({})").getStatement()));
		assertTrue(QueryExtractor.isAggregateCall(only("db.getSisterDB('x').c.aggregate([{$match: {}}])").getStatement()));
		// toArray after find makes the chain neither call, and a root other than db is rejected as
		// well.
		assertFalse(QueryExtractor.isFindOrAggregateCall(only("db.c.find().toArray()").getStatement()));
		assertFalse(QueryExtractor.isFindOrAggregateCall(only("other.c.find()").getStatement()));
		assertFalse(QueryExtractor.isFindOrAggregateCall(only("db.c.insertOne({a: 1})").getStatement()));
	}

	@Test
	void extractsTheQueryOfAFindChain() throws Exception {
		final StatementInfo find = only("db.c.find({a: 1}, {_id: 0}).sort({b: -1}).skip(2).limit(5).hint({a: 1})");
		// createParser gives a parser for the statement, and its create builds the query, here a
		// NamespaceKey.
		final NamespaceKey query = (NamespaceKey) new QueryExtractor().createParser(find.getStatement()).create();
		// Without getSiblingDB the database name comes out as 'db', the chain's root word.
		assertEquals("db", query.getDatabase());
		assertEquals("c", query.getCollection());
		// The filter is kept as JSON text, while projection, sort and hint become documents; the
		// hint is stored under the key 'hint' in the query options.
		assertEquals("{\"a\": 1}", query.getQueryText());
		assertEquals(new Document("_id", 0), query.getProjection());
		assertEquals(new Document("b", -1), query.getSort());
		assertEquals(2, query.getSkip());
		assertEquals(5, query.getLimit());
		assertEquals(new Document("hint", new Document("a", 1)), query.getQueryOptions());

		final NamespaceKey other = (NamespaceKey) new QueryExtractor()
				.createParser(only("db.getSiblingDB('shop').getCollection('items').find()").getStatement()).create();
		assertEquals("shop", other.getDatabase());
		assertEquals("items", other.getCollection());
		assertFalse(other.hasSort());
	}

	@Test
	void marksSyntaxErrorsWithTheirPlace() {
		final List<SyntaxError> errors = ShellParser.parse("var a = 1\ndb.c.find({a: 1)", true).getErrors();
		assertFalse(errors.isEmpty());
		assertEquals(1, errors.get(0).getLine());
		// the broken statement is marked to its line's end; the statements after it, and a stray bracket, are read
		final ShellParser parser = ShellParser.parse("db.c.find({a: 1 b: 2})\nprint(1)\n}\ndb.c@.find()\nlast()", true);
		// The stray '}' line gives no statement, while the broken first line and the '@' line are
		// still kept as statements.
		assertEquals(List.of("db.c.find({a:1b:2})", "print(1)", "db.c@.find()", "last()"), texts(parser));
		assertEquals(List.of("2:0 unexpected '}'", "3:4 rule eos missing ';' or line end before '@'"),
				errorTexts(parser).stream().filter(e -> e.startsWith("2:") || e.startsWith("3:4 rule")).distinct().collect(Collectors.toList()));
		// the tokens skipped after an error carry the parser's message for it
		assertTrue(errorTexts(parser).containsAll(List.of("0:16 no viable alternative at input '('", "3:6 rule eos missing ';' or line end before '@'")));
	}
}
