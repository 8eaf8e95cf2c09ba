/*
 * Extends CodeEditor with a context menu, content assist and a message line. The constructor
 * configures the viewer once, with an assistant whose only processor is a Delegate that reads the
 * proposals field on every request. That lets setProposalProvider swap providers without
 * reconfiguring, and a null provider gives no proposals and no auto-activation characters. A key
 * listener turns Ctrl+Space into a proposals request when a provider is set. The message line is
 * built on the first showMessage and changes the composite's layout from then on.
 */
package t3.utils.editor.code;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.text.DefaultIndentLineAutoEditStrategy;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

import t3.utils.editor.EditorMode;
import t3.utils.editor.text.CodeEditor;
import t3.utils.editor.SyntaxType;

/**
 * A code editor as an editor tool strip sees it: caret line and column, left margin and
 * horizontal scrolling, and the indent commands. It has a context menu, completion proposals
 * (Ctrl+Space, or as the proposal provider's auto-activation allows) and a message line above the
 * text for notes such as a service still starting.
 */
public class ComposITE extends CodeEditor {

	/** How far the text is scrolled. */
	public record ScrollState(int horizontalOffset) {
		public int getHorizontalOffset() {
			return horizontalOffset;
		}
	}

	/**
	 * Created empty and set on the text widget; getContextMenu hands it out.
	 */
	private final Menu contextMenu;

	private IContentAssistProcessor proposals;

	/** The content assistant, which tells whether its proposal popup is open. */
	private final class Assistant extends ContentAssistant {

		boolean isPopupOpen() {
			return isProposalPopupActive();
		}
	}

	/**
	 * Set when configure() asks the configuration for its content assistant; the null checks below
	 * cover use before that.
	 */
	private Assistant assistant;

	/** The messages shown above the text, by key, in the order they were shown. */
	private final Map<String, String> messages = new LinkedHashMap<>();

	private Label messageLine;

	/** A code editor for the mode: JSON for {@link EditorMode#JAVA_JSON}, plain text for shell code. */
	public ComposITE(Composite parent, int style, EditorMode mode, int editorId) {
		this(parent, style, mode, editorId, null);
	}

	/** The same, with completion proposals from the provider (none when it is null). */
	public ComposITE(Composite parent, int style, EditorMode mode, int editorId, IContentAssistProcessor proposals) {
		// Only JAVA_JSON gets JSON syntax; any other mode, MEGASHELL or null, opens as plain text.
		this(parent, style, mode == EditorMode.JAVA_JSON ? SyntaxType.JAVA_JSON : SyntaxType.TEXT, editorId, proposals);
	}

	protected ComposITE(Composite parent, int style, SyntaxType syntax, int editorId, IContentAssistProcessor proposals) {
		// No settings listener is passed, so CodeEditor.setWordWrap switches this widget's
		// wrapping directly.
		super(parent, style, syntax, editorId, null);
		contextMenu = new Menu(getViewer().getTextWidget());
		getViewer().getTextWidget().setMenu(contextMenu);
		getViewer().configure(new SourceViewerConfiguration() {
			/** Text goes in as typed: a bracket or quote typed over a selection replaces it. */
			@Override
			public IAutoEditStrategy[] getAutoEditStrategies(ISourceViewer sourceViewer, String contentType) {
				return new IAutoEditStrategy[] { new DefaultIndentLineAutoEditStrategy() };
			}

			@Override
			public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {
				// The 300 ms delay applies to auto-activation, which fires only on the characters
				// Delegate reports from the current provider.
				assistant = new Assistant();
				assistant.setContentAssistProcessor(new Delegate(), IDocument.DEFAULT_CONTENT_TYPE);
				assistant.enableAutoActivation(true);
				assistant.setAutoActivationDelay(300);
				return assistant;
			}
		});
		// Assigned after configure, which is harmless because the field is read only through
		// Delegate at request time.
		this.proposals = proposals;
		getViewer().getTextWidget().addListener(SWT.KeyDown, e -> {
			// MOD1 is Ctrl (Command on macOS); setting doit to false keeps the space out of the
			// text. Without a provider the key goes through as a normal space.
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

	public Menu getContextMenu() {
		return contextMenu;
	}

	/**
	 * Takes effect on the next request or typed character, because Delegate reads this field each
	 * time; null turns proposals off.
	 */
	public void setProposalProvider(IContentAssistProcessor proposals) {
		this.proposals = proposals;
	}

	/** The current proposal provider, null for none. */
	public IContentAssistProcessor getContentAssistProcessor() {
		return proposals;
	}

	/** Turns the proposals shown while typing on or off; Ctrl+Space shows them either way. */
	public void setAutoSuggest(boolean autoSuggest) {
		if (assistant != null) {
			assistant.enableAutoActivation(autoSuggest);
		}
	}

	/** Whether the proposal popup is open (Enter and arrow keys then belong to it). */
	public boolean isProposalPopupOpen() {
		return assistant != null && assistant.isPopupOpen();
	}

	/** Same as {@link #getEditor()}. */
	public SourceViewer getTextPanel() {
		return getViewer();
	}

	public IDocument getDocument() {
		return getViewer().getDocument();
	}

	/** Same as {@link #getEditor()}. */
	public SourceViewer getTextEditor() {
		return getViewer();
	}

	/** Shows a message above the text until it is cleared by its key; a key shown again is replaced. */
	public void showMessage(String key, String message) {
		// Putting an existing key replaces its text but keeps its place in the order.
		messages.put(key, message);
		updateMessageLine();
	}

	public void clearMessage(String key) {
		if (messages.remove(key) != null) {
			updateMessageLine();
		}
	}

	private void updateMessageLine() {
		// After disposal the map still changes, but no widget is touched.
		if (isDisposed()) {
			return;
		}
		// On the first message, CodeEditor's FillLayout is replaced by a zero-margin GridLayout,
		// the viewer takes all spare space and a wrapping label is added; moveAbove(null) makes
		// the label the first child, so the grid places it above the viewer.
		if (messageLine == null) {
			GridLayout layout = new GridLayout();
			layout.marginWidth = layout.marginHeight = layout.verticalSpacing = 0;
			setLayout(layout);
			getViewer().getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			messageLine = new Label(this, SWT.WRAP);
			messageLine.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			messageLine.moveAbove(null);
		}
		((GridData) messageLine.getLayoutData()).exclude = messages.isEmpty();
		messageLine.setVisible(!messages.isEmpty());
		messageLine.setText(String.join("\n", messages.values()));
		layout(true, true);
	}

	public SourceViewer getEditor() {
		return getViewer();
	}

	private StyledText text() {
		return getViewer().getTextWidget();
	}

	public int getLeftMargin() {
		return text().getLeftMargin();
	}

	public ScrollState getScrollState() {
		return new ScrollState(text().getHorizontalPixel());
	}

	/** The caret's line, from 1. */
	public int getLine() {
		// StyledText counts lines from 0, hence the +1.
		return text().getLineAtOffset(text().getCaretOffset()) + 1;
	}

	/** The caret's column, from 1. */
	public int getColumn() {
		// Caret offset minus the offset where its line starts, plus 1: a caret at offset 12 on a
		// line starting at 10 gives column 3, and a tab counts as one column.
		return text().getCaretOffset() - text().getOffsetAtLine(getLine() - 1) + 1;
	}

	public void addCaretListener(Runnable listener) {
		text().addCaretListener(e -> listener.run());
	}

	public void addScrollListener(Runnable listener) {
		// The bar is null when the widget has no horizontal scroll bar; a resize also changes what
		// is visible, so it notifies as well.
		if (text().getHorizontalBar() != null) {
			text().getHorizontalBar().addListener(SWT.Selection, e -> listener.run());
		}
		text().addListener(SWT.Resize, e -> listener.run());
	}

	/** Shifts the selected lines right (true) or left. */
	public void indent(boolean right) {
		// Acts on the lines of the current selection, or on the caret's line.
		getViewer().doOperation(right ? ITextOperationTarget.SHIFT_RIGHT : ITextOperationTarget.SHIFT_LEFT);
	}
}
