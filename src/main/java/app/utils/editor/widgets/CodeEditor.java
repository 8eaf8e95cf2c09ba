package app.utils.editor.widgets;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.utils.editor.EditorLanguage;

/**
 * A code editor with a context menu and, when given a proposal provider, completion proposals
 * (Ctrl+Space, or as the provider's auto-activation allows).
 */
public class CodeEditor extends t3.utils.editor.code.ComposITE {

	private final Menu contextMenu;

	private IContentAssistProcessor proposals;

	public CodeEditor(Composite parent, int style, EditorLanguage language, int editorId) {
		this(parent, style, language, editorId, null);
	}

	public CodeEditor(Composite parent, int style, EditorLanguage language, int editorId, IContentAssistProcessor proposals) {
		super(parent, style, language.getSyntax(), editorId);
		contextMenu = new Menu(getViewer().getTextWidget());
		getViewer().getTextWidget().setMenu(contextMenu);
		getViewer().configure(new SourceViewerConfiguration() {
			@Override
			public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
				ContentAssistant assistant = new ContentAssistant();
				assistant.setContentAssistProcessor(new Delegate(), IDocument.DEFAULT_CONTENT_TYPE);
				assistant.enableAutoActivation(true);
				assistant.setAutoActivationDelay(300);
				return assistant;
			}
		});
		this.proposals = proposals;
		getViewer().getTextWidget().addListener(SWT.KeyDown, e -> {
			if (e.character == ' ' && (e.stateMask & SWT.MOD1) != 0 && this.proposals != null) {
				e.doit = false;
				getViewer().doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
			}
		});
	}

	/** Passes each request to the editor's current proposal provider. */
	private final class Delegate implements IContentAssistProcessor {

		@Override
		public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
			return proposals == null ? null : proposals.computeCompletionProposals(viewer, offset);
		}

		@Override
		public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
			return null;
		}

		@Override
		public char[] getCompletionProposalAutoActivationCharacters() {
			return proposals == null ? null : proposals.getCompletionProposalAutoActivationCharacters();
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

	public SourceViewer getSourceViewer() {
		return getViewer();
	}

	public Menu getContextMenu() {
		return contextMenu;
	}

	public void setProposalProvider(IContentAssistProcessor proposals) {
		this.proposals = proposals;
	}

	/** Tells the listener about every change of the text. */
	public void addEditorListener(ModifyListener listener) {
		getViewer().getTextWidget().addModifyListener(listener);
	}

	/** Selects {@code length} characters from {@code offset} and shows them. */
	public void selectRange(int offset, int length) {
		getViewer().setSelectedRange(offset, length);
		getViewer().revealRange(offset, length);
	}
}
