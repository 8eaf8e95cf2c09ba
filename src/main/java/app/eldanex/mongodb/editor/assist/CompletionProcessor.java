/*
 * Content assist for shell scripts. computeCompletionProposals looks at the text before the caret
 * and tries three cases in order: a method after db.<coll>., a collection after db., and a field
 * inside an open db.<coll>.<method>( call. The names come from ContentAssistContext for
 * collections and fields, and from the fixed list for methods. proposals then filters them by the
 * typed prefix and turns each into a replacement of that prefix. The activator supplier is asked
 * each time whether typing '.' opens the popup.
 */
package app.eldanex.mongodb.editor.assist;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

/**
 * Query Assist for shell scripts: after {@code db.} the collection names, after
 * {@code db.coll.} the collection methods, and inside the arguments of {@code db.coll.method(...)}
 * the collection's field names. Typing '.' opens the proposals while the activator says so.
 */
public class CompletionProcessor implements IContentAssistProcessor {

	/**
	 * Package-visible fixed list that the method case proposes from.
	 */
	static final List<String> COLLECTION_METHODS = List.of("find", "findOne", "aggregate", "countDocuments", "distinct", "insertOne",
			"insertMany", "updateOne", "updateMany", "replaceOne", "deleteOne", "deleteMany", "findOneAndUpdate", "findOneAndReplace",
			"findOneAndDelete", "bulkWrite", "createIndex", "getIndexes", "dropIndex", "drop", "renameCollection", "stats", "explain");

	private static final Pattern COLLECTION = Pattern.compile("\\bdb\\.([\\w$]*)$");
	/**
	 * Tried before COLLECTION: in "db.db.fi" COLLECTION would also match the second "db." and
	 * propose collections, while METHOD reads collection "db" and method prefix "fi".
	 */
	private static final Pattern METHOD = Pattern.compile("\\bdb\\.([\\w$]+)\\.([\\w$]*)$");
	/**
	 * Matches up to and including the opening parenthesis of a call; the argument text after it is
	 * examined separately.
	 */
	private static final Pattern CALL = Pattern.compile("\\bdb\\.([\\w$]+)\\.[\\w$]+\\(");
	/**
	 * Always matches, possibly empty, and may include dots, so the prefix "address.ci" can
	 * complete the dotted path "address.city".
	 */
	private static final Pattern FIELD = Pattern.compile("([\\w$.]*)$");

	private final ContentAssistContext assistContext;
	private final boolean ignoreCase;
	private final Supplier<Boolean> activator;

	/**
	 * @param activatorSupplier tells whether typing opens the proposals (Query Assist is on)
	 */
	@SuppressWarnings("unchecked")
	public CompletionProcessor(ContentAssistContext assistContext, boolean ignoreCase, Supplier activatorSupplier) {
		this.assistContext = assistContext;
		this.ignoreCase = ignoreCase;
		this.activator = activatorSupplier;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		// Only the text up to the caret matters, and every pattern is anchored at its end.
		final String before = viewer.getDocument().get().substring(0, offset);
		Matcher m = METHOD.matcher(before);
		if (m.find()) {
			// For "db.orders.fi" the prefix is "fi", which gives find, findOne and the three
			// findOneAnd methods.
			return proposals(m.group(2), COLLECTION_METHODS, offset);
		}
		m = COLLECTION.matcher(before);
		if (m.find()) {
			return proposals(m.group(1), assistContext.getCollectionNames(), offset);
		}
		final String collection = openCallCollection(before);
		if (collection != null) {
			m = FIELD.matcher(before);
			// The find always succeeds because FIELD can match the empty string.
			m.find();
			return proposals(m.group(1), assistContext.getFieldNames(collection), offset);
		}
		return new ICompletionProposal[0];
	}

	/** The collection of the last {@code db.coll.method(} whose parenthesis is still open, else null. */
	private static String openCallCollection(String before) {
		final Matcher m = CALL.matcher(before);
		String collection = null;
		// Each match is checked in turn and the last one decides, so an earlier open call is
		// overridden by a later call.
		while (m.find()) {
			int depth = 1;
			// Counts parentheses after the call's own '(': "db.users.find({ na" leaves depth 1 and
			// yields "users", while "db.users.find({}) " drops to 0 and yields null.
			for (int i = m.end(); i < before.length() && depth > 0; i++) {
				final char c = before.charAt(i);
				depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			}
			collection = depth > 0 ? m.group(1) : null;
		}
		return collection;
	}

	private ICompletionProposal[] proposals(String prefix, Collection<String> names, int offset) {
		final List<ICompletionProposal> proposals = new ArrayList<>();
		for (String name : names) {
			// Both sides are lowercased with Locale.ROOT, so the match does not depend on the
			// user's locale.
			if (ignoreCase ? name.toLowerCase(Locale.ROOT).startsWith(prefix.toLowerCase(Locale.ROOT)) : name.startsWith(prefix)) {
				// Replaces the typed prefix, starting at offset minus its length, with the whole
				// name, and puts the caret after the inserted name.
				proposals.add(new CompletionProposal(name, offset - prefix.length(), prefix.length(), name.length()));
			}
		}
		return proposals.toArray(new ICompletionProposal[0]);
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		// Boolean.TRUE.equals treats a null from the supplier as off.
		return Boolean.TRUE.equals(activator.get()) ? new char[] { '.' } : new char[0];
	}

	@Override
	public char[] getContextInformationAutoActivationCharacters() {
		return new char[0];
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
