package t3.utils.editor.code;

import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.text.CodeEditor;
import t3.utils.editor.SyntaxType;

/**
 * A code editor as an editor tool strip sees it: caret line and column, left margin and
 * horizontal scrolling, and the indent commands.
 */
public abstract class ComposITE extends CodeEditor {

	/** How far the text is scrolled. */
	public record ScrollState(int horizontalOffset) {
		public int getHorizontalOffset() {
			return horizontalOffset;
		}
	}

	protected ComposITE(Composite parent, int style, SyntaxType syntax, int editorId) {
		super(parent, style, syntax, editorId, null);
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
		return text().getLineAtOffset(text().getCaretOffset()) + 1;
	}

	/** The caret's column, from 1. */
	public int getColumn() {
		return text().getCaretOffset() - text().getOffsetAtLine(getLine() - 1) + 1;
	}

	public void addCaretListener(Runnable listener) {
		text().addCaretListener(e -> listener.run());
	}

	public void addScrollListener(Runnable listener) {
		if (text().getHorizontalBar() != null) {
			text().getHorizontalBar().addListener(SWT.Selection, e -> listener.run());
		}
		text().addListener(SWT.Resize, e -> listener.run());
	}

	/** Shifts the selected lines right (true) or left. */
	public void indent(boolean right) {
		getViewer().doOperation(right ? ITextOperationTarget.SHIFT_RIGHT : ITextOperationTarget.SHIFT_LEFT);
	}
}
