/*
 * Exercises the static helpers behind stage-editor completion. wordBefore cuts out the word that
 * ends at a caret offset, proposals turns it into candidates from a set of field paths, and
 * collectPaths gathers those paths from a sample document. It also checks that auto-activation on
 * '$' follows setEnabled.
 */
package t3.eldanex.mongodb.aggregation.runner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.bson.Document;
import org.junit.jupiter.api.Test;

/** What the stage editor's completion offers for the word before the caret. */
class CompletionProcessorTest {

	@Test
	void theWordBeforeTheCaretAndWhatCompletesIt() {
		// Offset 11 falls just after "$ci", so the quote before the $ ends the word.
		assertEquals("$ci", CompletionProcessor.wordBefore("{ _id: \"$ci\" }", 11));
		assertEquals("$a.b", CompletionProcessor.wordBefore("{$a.b", 5));
		// Just after a space the word is empty.
		assertEquals("", CompletionProcessor.wordBefore("{ n: ", 5));

		Set<String> fields = new TreeSet<>(List.of("city", "address.zip"));
		// Fields come first as paths, then operators; matching ignores case.
		assertEquals(List.of("$city", "$ceil", "$cmp", "$cond", "$concat", "$convert", "$concatArrays", "$count", "$collStats"),
				CompletionProcessor.proposals("$C", fields));
		assertEquals("$address.zip", CompletionProcessor.proposals("$a", fields).get(0));
		assertTrue(CompletionProcessor.proposals("$$", fields).containsAll(List.of("$$ROOT", "$$NOW")));
		assertEquals(List.of("$match", "$merge"), CompletionProcessor.proposals("$m", Set.of()).stream()
				.filter(p -> p.equals("$match") || p.equals("$merge")).toList());
		// A word without '$' is a field name: no operators.
		assertEquals(List.of("city"), CompletionProcessor.proposals("ci", fields));

		assertEquals('$', new CompletionProcessor(null, true).getCompletionProposalAutoActivationCharacters()[0]);
		CompletionProcessor off = new CompletionProcessor(null, true);
		off.setEnabled(false);
		assertEquals(null, off.getCompletionProposalAutoActivationCharacters());
	}

	@Test
	void embeddedFieldsAreListedThreeLevelsDeep() {
		Set<String> paths = new TreeSet<>();
		// Depth starts at 1, so paths stop at b.c.d and e, at a fourth level, is left out. f is
		// listed, but the fields inside its array element are not.
		AggregationQueryRunner.collectPaths(Document.parse("{a: 1, b: {c: {d: {e: 1}}}, f: [ {g: 1} ]}"), "", 1, paths);
		assertEquals(List.of("a", "b", "b.c", "b.c.d", "f"), List.copyOf(paths));
	}
}
