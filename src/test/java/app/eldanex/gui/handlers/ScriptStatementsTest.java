package app.eldanex.gui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The statement at the caret: ends at ';' and line ends outside brackets, strings and comments. */
class ScriptStatementsTest {

	@Test
	void statementAtTheCaret() {
		String script = "use shop; var s = 'a;b' // c;d\n"
				+ "db.c.find({\n  a: 1\n})\n  .sort({b: -1})\n\n"
				+ "db.c.aggregate([\n  {$match: {}}]); /* x; y */ db.d.count()";
		assertEquals("use shop", ScriptStatements.statementAt(script, 2));
		assertEquals("var s = 'a;b' // c;d", ScriptStatements.statementAt(script, script.indexOf("'a")));
		String find = "db.c.find({\n  a: 1\n})\n  .sort({b: -1})";
		assertEquals(find, ScriptStatements.statementAt(script, script.indexOf("a: 1")));
		// On the blank line after a statement, and just after its ';', the statement before is meant.
		assertEquals(find, ScriptStatements.statementAt(script, script.indexOf("\n\n") + 1));
		assertEquals("db.c.aggregate([\n  {$match: {}}])", ScriptStatements.statementAt(script, script.indexOf("); /*") + 2));
		assertEquals("/* x; y */ db.d.count()", ScriptStatements.statementAt(script, script.length()));
		assertEquals("", ScriptStatements.statementAt("  \n", 1));
	}
}
