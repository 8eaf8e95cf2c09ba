/*
 * Checks ScriptEditor.statementAt, which returns the statement around a caret offset. Statements
 * end at a ';' or span several lines, and semicolons inside quotes or comments do not split them.
 */
package app.eldanex.gui.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The statement at the caret, as the shell grammar splits the script. */
class ScriptEditorStatementTest {

	@Test
	void statementAtTheCaret() {
		// The semicolons in 'a;b', in the line comment and in the block comment are all placed
		// where a naive split would cut a statement.
		String script = "use shop; var s = 'a;b' // c;d\n"
				+ "db.c.find({\n  a: 1\n})\n  .sort({b: -1})\n\n"
				+ "db.c.aggregate([\n  {$match: {}}]); /* x; y */ db.d.count()";
		assertEquals("use shop;", ScriptEditor.statementAt(script, 2));
		// The trailing line comment is not part of the returned text.
		assertEquals("var s = 'a;b'", ScriptEditor.statementAt(script, script.indexOf("'a")));
		String find = "db.c.find({\n  a: 1\n})\n  .sort({b: -1})";
		assertEquals(find, ScriptEditor.statementAt(script, script.indexOf("a: 1")));
		// On the blank line after a statement, and just after its ';', the statement before is meant.
		assertEquals(find, ScriptEditor.statementAt(script, script.indexOf("\n\n") + 1));
		assertEquals("db.c.aggregate([\n  {$match: {}}]);", ScriptEditor.statementAt(script, script.indexOf("); /*") + 2));
		assertEquals("db.d.count()", ScriptEditor.statementAt(script, script.length()));
		// A script with only whitespace yields an empty string.
		assertEquals("", ScriptEditor.statementAt("  \n", 1));
	}
}
