/*
 * Builds a FillLayout composite around one SourceViewer with a fresh document, the JFace text font
 * and Ctrl+A bound to select all. Text and selection go through the viewer's document, with
 * offsets clamped to its length. Word wrap lives in a static map keyed by editor id, so editors
 * sharing an id share the setting, and an editor rebuilt with that id starts with the stored
 * value.
 */
package t3.utils.editor.text;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import t3.utils.ad.store.IndentSettings;
import t3.utils.editor.SyntaxType;
import t3.utils.editor.code.CodeFormatter;

/**
 * Text editor for code (JSON documents): a source viewer in a monospace font. Word wrap is a
 * setting kept per editor id for the session; changing it tells the settings listener, which
 * rebuilds its editor.
 */
public class CodeEditor extends Composite {
	/**
	 * Process-wide and concurrent; an id that was never set reads as false.
	 */
	private static final Map<Integer, Boolean> WORD_WRAP = new ConcurrentHashMap<>();

	private final SourceViewer viewer;

	private final SyntaxType syntax;

	private final int editorId;

	private final EditorSettingsListener listener;

	public CodeEditor(Composite parent, int style, SyntaxType syntax, int editorId, EditorSettingsListener listener) {
		// The composite itself takes SWT.NONE; the caller's style goes to the viewer instead.
		super(parent, SWT.NONE);
		this.syntax = syntax;
		this.editorId = editorId;
		this.listener = listener;
		setLayout(new FillLayout());
		// a code editor has many lines: a SWT.SINGLE in the caller's style (2054) would show one
		viewer = new SourceViewer(this, null, (style & ~SWT.SINGLE) | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setDocument(new org.eclipse.jface.text.Document());
		viewer.getTextWidget().setFont(JFaceResources.getTextFont());
		viewer.getTextWidget().setWordWrap(isWordWrap());
		viewer.getTextWidget().setKeyBinding(SWT.MOD1 | 'A', ST.SELECT_ALL);
	}

	public SourceViewer getViewer() {
		return viewer;
	}

	public IDocument getDocument() {
		return viewer.getDocument();
	}

	public SyntaxType getSyntaxType() {
		return syntax;
	}

	public int getLineHeight() {
		return viewer.getTextWidget().getLineHeight();
	}

	public String getText() {
		return getDocument().get();
	}

	public void setText(String text) {
		getDocument().set(text == null ? "" : text);
	}

	/**
	 * Selects from start to end (a caret when they are equal), within the text, and shows it.
	 */
	public void select(int start, int end) {
		// With text length 10, select(-3, 20) selects 0 to 10, and select(8, 4) leaves a caret at
		// 8, since the end is never placed before the start.
		int length = getDocument().getLength();
		int from = Math.max(0, Math.min(start, length));
		int to = Math.max(from, Math.min(end, length));
		viewer.setSelectedRange(from, to - from);
		viewer.revealRange(from, to - from);
	}

	/** The selection as {offset, length}. */
	public int[] getSelectionRange() {
		Point range = viewer.getSelectedRange();
		return new int[] { range.x, range.y };
	}

	public void setSelectionRange(int[] range) {
		if (range == null || range.length < 2) {
			return;
		}
		// Converts {offset, length} into start and end; null or too-short arrays are ignored.
		select(range[0], range[0] + range[1]);
	}

	public void updateLayout() {
		layout(true, true);
	}

	public boolean isWordWrap() {
		return WORD_WRAP.getOrDefault(editorId, false);
	}

	public void setWordWrap(boolean enabled) {
		WORD_WRAP.put(editorId, enabled);
		// Stored first, so a listener that rebuilds the editor reads the new value; with a
		// listener the widget is left alone here, and without one the live widget switches.
		if (listener != null) {
			listener.onWordWrapChanged(enabled);
		} else if (!viewer.getTextWidget().isDisposed()) {
			viewer.getTextWidget().setWordWrap(enabled);
		}
	}

	/**
	 * Rewrites JSON code indented, one field a line; text that does not read as JSON is left as it
	 * is.
	 */
	public void formatText() {
		// Plain text is never reformatted.
		if (syntax == SyntaxType.JAVA_JSON) {
			setText(CodeFormatter.format(getText(), IndentSettings.current().getIndentSpec()));
		}
	}
}
