/*
 * Adapts SqlCompletionSource to JFace content assist. The text, caret and word start go in, and
 * each name comes back as a proposal that replaces the word. Names that are not plain identifiers
 * are wrapped in brackets. The enabled flag can be changed at run time; it decides only whether
 * letters, '_' and '.' open the popup by themselves.
 */
package app.eldanex.mongodb.sql.assist;

import java.util.List;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.CompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.pmw.tinylog.Logger;

import app.utils.sql.parser.SqlIdentifiers;

/**
 * Completion proposals of a SQL editor from a {@link SqlCompletionSource}; they pop up on their
 * own while typing only when enabled, and always on request.
 */
public class SqlProposalProvider implements IContentAssistProcessor {

	/**
	 * Letters, '_' and '.'; digits are not included.
	 */
	private static final char[] AUTO = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_.".toCharArray();

	private final SqlCompletionSource source;

	/**
	 * Read again each time the auto-activation characters are asked for.
	 */
	private boolean enabled;

	public SqlProposalProvider(SqlCompletionSource source, boolean enabled) {
		this.source = source;
		this.enabled = enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		String text = viewer.getDocument().get();
		int start = SqlCompletionSource.wordStart(text, offset);
		try {
			List<String> names = source.proposals(text, offset);
			return names.stream().map(name -> {
				// Dots are turned into '_' only for the check, so "address.city" goes in as it is,
				// while "my coll" becomes "[my coll]".
				String insert = SqlIdentifiers.isPlainIdentifier(name.replace(".", "_")) ? name : "[" + name + "]";
				// Replaces the whole word from its start up to the caret.
				return (ICompletionProposal) new CompletionProposal(insert, start, offset - start, insert.length());
			}).toArray(ICompletionProposal[]::new);
		} catch (RuntimeException e) {
			Logger.warn(e, "No SQL proposals");
			return new ICompletionProposal[0];
		}
	}

	@Override
	public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
		return null;
	}

	@Override
	public char[] getCompletionProposalAutoActivationCharacters() {
		// null turns off auto-activation, while requests made by hand still work.
		return enabled ? AUTO : null;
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
