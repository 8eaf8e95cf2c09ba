/*
 * Feeds one answer that mixes every construct to ResponseParser.parse and checks the Segment list
 * it returns, in input order. The leading prose lines merge into one TextBlock whose blocks carry
 * kind, text, heading level, list kind and inline spans. Each code part and the chart fence become
 * separate segments after it.
 */
package t3.eldanex.gui.chatGPT.response.parsing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import t3.eldanex.gui.chatGPT.response.parsing.model.Block;
import t3.eldanex.gui.chatGPT.response.parsing.model.ChartPart;
import t3.eldanex.gui.chatGPT.response.parsing.model.HeadingLevel;
import t3.eldanex.gui.chatGPT.response.parsing.model.InlineSpan;
import t3.eldanex.gui.chatGPT.response.parsing.model.InlineStyle;
import t3.eldanex.gui.chatGPT.response.parsing.model.ListKind;
import t3.eldanex.gui.chatGPT.response.parsing.model.Segment;
import t3.eldanex.gui.chatGPT.response.parsing.model.TablePart;
import t3.eldanex.gui.chatGPT.response.parsing.model.TextBlock;

/** Splitting an AI answer into text (headings, lists, inline styles), code blocks and charts. */
class ResponseParserTest {

	@Test
	void answerIsSplitIntoHeadingsListsCodeAndCharts() {
		// Ends with a blank line, a bare json tag and code that no closing fence follows, so the
		// last block runs to the end of the input.
		String answer = String.join("\n",
				"# Orders",
				"Use **this** query:",
				"- first",
				"2. second",
				"```js",
				"db.system.users.find({})",
				"```",
				"```chart",
				"{\"type\": \"bar\"}",
				"```",
				"",
				"json",
				"{\"a\": 1}");
		List<Segment> segments = new ResponseParser().parse(answer);

		// Four segments: the four prose lines form one TextBlock, then the js code, the chart and
		// the json code.
		assertEquals(4, segments.size());
		List<Block> lines = ((TextBlock) segments.get(0)).blocks();
		assertEquals(List.of("HEADING:Orders", "NORMAL:Use this query:", "LIST_ITEM:first", "LIST_ITEM:second"),
				lines.stream().map(line -> line.kind() + ":" + line.text()).toList());
		assertEquals(HeadingLevel.H1, lines.get(0).headingLevel());
		// The bold span is the second one, so the plain "Use " comes before it; the 4 equals that
		// prefix's length once the asterisks are dropped.
		assertEquals(InlineSpan.of("this", 4, InlineStyle.BOLD), lines.get(1).spans().get(1));
		assertEquals(ListKind.UNORDERED, lines.get(2).listKind());
		// A "2." marker gives ORDERED right after an unordered item, so the list kind is set for
		// each line on its own.
		assertEquals(ListKind.ORDERED, lines.get(3).listKind());
		// Shell code naming a system collection is rewritten so that it runs.
		assertEquals(TablePart.of("db.getCollection(\"system.users\").find({})", "js"), segments.get(1));
		// The chart fence keeps its JSON body as raw text, with no language tag.
		assertEquals(ChartPart.of("{\"type\": \"bar\"}"), segments.get(2));
		// A bare language tag after a blank line starts a code block too.
		assertEquals(TablePart.of("{\"a\": 1}", "json"), segments.get(3));
	}
}
