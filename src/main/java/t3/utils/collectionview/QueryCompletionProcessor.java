/*
 * Content-assist processor for one query input. setContext starts a background read of sample
 * documents through the connection and collects every field path, with nested fields joined by
 * dots. The result replaces the volatile fieldNames set in one write, so proposals made in the
 * meantime use the previous set, which starts empty. computeCompletionProposals matches the word
 * before the caret against those names, plus the operators in the filter part. dispose only stops
 * the sampling loop.
 */
package t3.utils.collectionview;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.bson.Document;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCursor;

import t3.utils.prefs.ai.CompletionSettingsStore;
import t3.utils.shell.completion.context.QueryPart;
import t3.utils.shell.completion.context.ShellContext;

/**
 * Proposes the collection's field names (read from a sample of its documents) in a query input,
 * and the query operators in the filter.
 */
final class QueryCompletionProcessor implements IContentAssistProcessor {

	private static final String[] OPERATORS = { "$and", "$or", "$nor", "$not", "$eq", "$ne", "$gt", "$gte", "$lt", "$lte",
			"$in", "$nin", "$exists", "$type", "$regex", "$elemMatch", "$size", "$all", "$expr" };

	private final QueryPart part;
	private final CompletionSettingsStore.Settings settings;
	/**
	 * The set is replaced as a whole and never modified, so the UI thread never sees a half-filled
	 * set.
	 */
	private volatile Set<String> fieldNames = Set.of();
	private volatile boolean disposed;

	QueryCompletionProcessor(QueryPart part, CompletionSettingsStore.Settings settings) {
		this.part = part;
		this.settings = settings;
	}

	/** Reads the field names of the context's collection in the background. */
	public void setContext(ShellContext context) {
		// Without a connection or collection no read starts, and fieldNames keeps its current
		// value.
		if (context.getConnection() == null || context.getCollection() == null) {
			return;
		}
		context.getConnection().executeAsync(() -> {
			Set<String> names = new TreeSet<>();
			try (MongoCursor<Document> cursor = context.getConnection().getMongoDatabase(context.getDatabase())
					.getCollection(context.getCollection()).find().limit(settings.sampleSize()).iterator()) {
				// disposed is checked once per document, so dispose stops the loop after the
				// current document.
				while (cursor.hasNext() && !disposed) {
					collect("", cursor.next(), names);
				}
			} catch (RuntimeException e) {
				Logger.debug(e, "Field names of {}.{} not read", context.getDatabase(), context.getCollection());
			}
			// Runs after success, failure or dispose alike, so the names gathered up to that point
			// replace fieldNames in every case.
			fieldNames = names;
		});
	}

	private static void collect(String prefix, Document document, Set<String> names) {
		for (String key : document.keySet()) {
			names.add(prefix + key);
			// Only embedded documents are walked: {a: {b: 1}} yields a and a.b, while an array
			// adds just its own key.
			if (document.get(key) instanceof Document) {
				collect(prefix + key + ".", (Document) document.get(key), names);
			}
		}
	}

	/** Stops reading field names. */
	public void dispose() {
		disposed = true;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		String text = viewer.getDocument().get();
		int start = offset;
		// Steps back over letters, digits, _, $ and . so the prefix can be a dotted path or an
		// operator with its $; text {addr.ci with the caret at the end gives the prefix addr.ci.
		while (start > 0 && isWordPart(text.charAt(start - 1))) {
			start--;
		}
		String prefix = text.substring(start, offset);
		List<String> candidates = new ArrayList<>(fieldNames);
		if (part == QueryPart.Find) {
			// Operators are offered only in the filter, not in projection or sort.
			candidates.addAll(List.of(OPERATORS));
		}
		List<ICompletionProposal> proposals = new ArrayList<>();
		for (String candidate : candidates) {
			if (candidate.startsWith(prefix)) {
				// Operators and plain identifiers are inserted bare; other names, such as the
				// dotted path addr.city, are quoted. Each proposal replaces the typed prefix and
				// leaves the caret after the inserted text.
				String insert = candidate.startsWith("$") || candidate.matches("[A-Za-z_][\\w]*") ? candidate : "\"" + candidate + "\"";
				proposals.add(new CompletionProposal(insert, start, prefix.length(), insert.length()));
			}
		}
		return proposals.toArray(new ICompletionProposal[0]);
	}

	private static boolean isWordPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.';
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		// These characters trigger proposals when the editor's auto-activation is enabled.
		return new char[] { '{', ',', '$' };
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
