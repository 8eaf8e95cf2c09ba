/*
 * Turns the word before the cursor into completion proposals. wordBefore cuts out the word, and
 * proposals gathers candidates from the runner's latest field paths and the fixed operator lists,
 * keeping those that start with the word. computeCompletionProposals then wraps each candidate so
 * that it replaces the word. The field paths come from the last sample the runner finished, so
 * they can lag behind recent edits.
 */
package t3.eldanex.mongodb.aggregation.runner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import t3.eldanex.gui.aggregation.StageOperator;

/**
 * Completion in a stage editor. A word starting with {@code $} is completed with the field paths
 * of the documents entering the stage (as {@code $path}), then the query and expression operators
 * and variables, then the stage operators (for sub-pipelines); any other word with the field
 * paths. Typing {@code $} offers them by itself while hints are on; Ctrl+Space always does.
 */
public class CompletionProcessor implements IContentAssistProcessor {

	/** Query and expression operators, accumulators and system variables. */
	static final List<String> EXPRESSION_OPERATORS = List.of(("$eq $ne $gt $gte $lt $lte $in $nin $and $or $not $nor "
			+ "$exists $type $regex $expr $elemMatch $size $all $text $where $mod $abs $add $subtract $multiply $divide "
			+ "$ceil $floor $round $trunc $sqrt $pow $log10 $cmp $cond $ifNull $switch $concat $substr $substrCP "
			+ "$toLower $toUpper $trim $split $strLenCP $regexMatch $dateToString $dateFromString $year $month "
			+ "$dayOfMonth $dayOfWeek $hour $minute $second $toString $toInt $toLong $toDouble $toDecimal $toDate "
			+ "$toObjectId $toBool $convert $arrayElemAt $concatArrays $filter $map $reduce $first $last $slice "
			+ "$isArray $indexOfArray $reverseArray $zip $mergeObjects $objectToArray $arrayToObject $literal $let "
			+ "$sum $avg $min $max $push $addToSet $count $stdDevPop $stdDevSamp $$ROOT $$CURRENT $$NOW $$REMOVE "
			+ "$$DESCEND $$PRUNE $$KEEP").split(" "));

	private final AggregationQueryRunner runner;
	/**
	 * Volatile so that a change made through setEnabled is seen by whichever thread next asks for
	 * the activation characters.
	 */
	private volatile boolean enabled;

	public CompletionProcessor(AggregationQueryRunner runner, boolean enabled) {
		this.runner = runner;
		this.enabled = enabled;
	}

	/** Turns the proposals that come up while typing {@code $} on or off. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		String text = viewer.getDocument().get();
		String prefix = wordBefore(text, offset);
		// Each proposal replaces the typed word: it starts at the offset minus the word's length,
		// covers that length and leaves the cursor after the inserted name. With "$ma" typed at
		// offset 10, "$max" replaces offsets 7 to 9.
		return proposals(prefix, runner.getFieldPaths()).stream()
				.map(p -> new CompletionProposal(p, offset - prefix.length(), prefix.length(), p.length()))
				.toArray(ICompletionProposal[]::new);
	}

	/** The word that ends at the offset: letters, digits, '_', '.' and '$'. */
	static String wordBefore(String text, int offset) {
		int start = offset;
		// Walks left from the offset while the characters belong to a word. In "{ $gt: $a.b" with
		// the cursor at the end the word is "$a.b"; at offset 0 or right after a space it is
		// empty.
		while (start > 0) {
			char c = text.charAt(start - 1);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '$') {
				break;
			}
			start--;
		}
		return text.substring(start, offset);
	}

	/** What completes the word, in the order offered; case is ignored in matching. */
	static List<String> proposals(String prefix, Set<String> fieldPaths) {
		// A LinkedHashSet keeps the first position of a name and drops later duplicates, so a
		// field path comes before an operator spelled the same way.
		Set<String> names = new LinkedHashSet<>();
		if (prefix.startsWith("$")) {
			fieldPaths.forEach(path -> names.add("$" + path));
			names.addAll(EXPRESSION_OPERATORS);
			for (StageOperator node : StageOperator.values()) {
				names.add(node.getOperatorName());
			}
		} else {
			names.addAll(fieldPaths);
		}
		// Matching ignores case, but each proposal keeps its own case: "$TOL" offers "$toLower".
		// An empty word matches every field path. Locale.ROOT makes the lowering the same in every
		// locale.
		String lower = prefix.toLowerCase(Locale.ROOT);
		List<String> matching = new ArrayList<>();
		for (String name : names) {
			if (name.toLowerCase(Locale.ROOT).startsWith(lower)) {
				matching.add(name);
			}
		}
		return matching;
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		// No context information, validator or error message is provided; all of these hooks
		// return null.
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Null means no typed character opens the proposals by itself.
		return enabled ? new char[] { '$' } : null;
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public IContextInformationValidator getContextInformationValidator() {
		return null;
	}
}
