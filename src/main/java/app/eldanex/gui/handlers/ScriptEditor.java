/*
 * Builds a script editor from a wrapping tool bar, a JFace source viewer with content assist and
 * undo, and a footer for status and notices. Each edit restarts a delayed syntax check that
 * underlines parser errors and serves their messages on hover. Running takes the selection, the
 * whole text or the statement at the caret. It refuses scripts with syntax errors, asks before
 * destructive commands, records the script in the history and hands it to the controller.
 * Subclasses decide how saving, closing, opening files and bookmarks work; setBusy locks the text
 * and swaps Run for Stop while a script runs.
 */
package app.eldanex.gui.handlers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import com.mongodb.client.MongoDatabase;

import app.eldanex.mongodb.editor.assist.ContentAssistContext;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionHandle;
import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.utils.editor.diagnostics.SyntaxError;
import t3.utils.editor.text.EditorTextPanel;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutBinder;
import t3.utils.keys.ShortcutTable;
import t3.utils.saved.ui.dialog.ShareOperation;
import t3.utils.shell.query.ShellParser;
import t3.utils.shell.query.StatementInfo;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A script editor of a script tab: the text editor with undo, a toolbar to run and save the script
 * and a footer with the connection and notices. Running scripts records them in the history; the
 * shell that runs them is attached through the tab's controller.
 */
public abstract class ScriptEditor extends ActionPanel implements ExecutionToolbar {

	/** Whether the text was changed since it was loaded or saved. */
	final ChangeTracker changeTracker = new ChangeTracker();
	private final ToolBar toolBar;
	private final ToolItem runItem;
	private final ToolItem statementItem;
	private final ToolItem saveItem;
	private final ToolItem stopItem;
	final EditorTextPanel editorPane;
	private final IUndoManager undoManager;
	private final Composite footer;
	private final Label statusLabel;
	private final Label noticeLabel;
	private boolean busy;
	private boolean stoppable;
	/**
	 * Mirrors the controller's flag for the status line and for the completion processor's check.
	 */
	private boolean queryAssist = true;
	private ConnectionHandle connection;
	private String databaseName;
	/**
	 * Errors from the last syntax check, read by the hover; empty until the first check.
	 */
	private List<SyntaxError> syntaxErrors = List.of();
	/**
	 * A single Runnable instance, so calling timerExec with it again reschedules the pending check
	 * instead of queuing another.
	 */
	private final Runnable syntaxCheck = this::markSyntaxErrors;
	/**
	 * Looks up the database lazily through getAssistDatabase, so completions follow the shell's
	 * current database.
	 */
	final ContentAssistContext assistContext = new ContentAssistContext(this::getAssistDatabase);
	final EditableCompletionProcessor completionProcessor = new EditableCompletionProcessor(this, assistContext, true, this::isQueryAssist);

	protected ScriptEditor(Composite parent, RenameController controller) {
		super(parent, SWT.NONE, controller);
		setLayout(GridLayoutBuilder.create().build());

		// WRAP: the items a narrow editor cuts off go to the tool bar's overflow menu. GTK moves its arrow to the tool
		// bar's new width only once the tool bar's style changes.
		toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		toolBar.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		// Deferred with asyncExec so it runs after the resize has been laid out; the disposal
		// check covers an editor closed in between.
		org.eclipse.swt.widgets.Listener relayout = e -> getDisplay().asyncExec(() -> {
			if (!toolBar.isDisposed()) {
				toolBar.setFont(toolBar.getFont());
			}
		});
		addListener(SWT.Resize, relayout);
		// A sub-tab hidden before GTK laid its bar out at a new width shows the bar without its arrow: the font is set
		// again once the sub-tab is shown and its bar drawn.
		boolean[] shown = { false };
		// A one-element array so the lambdas can change it; the fix then runs once per show, on
		// the first paint after it.
		addListener(SWT.Show, e -> shown[0] = true);
		toolBar.addListener(SWT.Paint, e -> {
			if (shown[0]) {
				shown[0] = false;
				relayout.handleEvent(e);
			}
		});
		runItem = new ToolItem(toolBar, SWT.PUSH);
		runItem.setText("Run");
		runItem.setImage(IconFactory.create(IconName.Run));
		runItem.setToolTipText("Run the script (or the selected part)");
		runItem.addSelectionListener(new ExecuteSelectionListener(this));
		statementItem = new ToolItem(toolBar, SWT.PUSH);
		statementItem.setText("Run Statement");
		statementItem.setToolTipText("Run the selection, else the statement at the cursor");
		statementItem.addSelectionListener(new RunActionListener(this));
		ToolItem planItem = new ToolItem(toolBar, SWT.PUSH);
		planItem.setText("Query Plan");
		planItem.setToolTipText("Show the query plan of the selection, else of the statement at the cursor");
		// The plan request goes to the owner, which decides which text to explain.
		planItem.addListener(SWT.Selection, event -> controller.getOwner().showPlanDetails());
		stopItem = new ToolItem(toolBar, SWT.PUSH);
		stopItem.setText("Stop");
		stopItem.setToolTipText("Cancel the running script");
		stopItem.setEnabled(false);
		// Stop cancels through the controller, which ends the shell process.
		stopItem.addListener(SWT.Selection, event -> controller.cancel());
		saveItem = new ToolItem(toolBar, SWT.PUSH);
		saveItem.setText("Save");
		saveItem.setToolTipText("Save the script to its file");
		saveItem.addListener(SWT.Selection, event -> save());
		saveItem.setEnabled(canSave());

		editorPane = new EditorTextPanel(this, SWT.BORDER);
		editorPane.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		getDocument().addDocumentListener(new DocumentChangeTracker(this));
		// Each edit restarts the 400 ms wait, so the parser runs only after typing pauses.
		getTextControl().addListener(SWT.Modify, event -> getDisplay().timerExec(400, syntaxCheck));
		final ContentAssistant assistant = new ContentAssistant();
		assistant.setContentAssistProcessor(completionProcessor, IDocument.DEFAULT_CONTENT_TYPE);
		assistant.enableAutoActivation(true);
		assistant.setAutoActivationDelay(300);
		assistant.install(editorPane.getSourceViewer());
		getTextControl().addListener(SWT.KeyDown, event -> {
			// Ctrl+Space (Command+Space on macOS) opens completions; setting doit to false keeps
			// the space out of the text.
			if (event.character == ' ' && (event.stateMask & SWT.MOD1) != 0) {
				event.doit = false;
				assistant.showPossibleCompletions();
			}
		});
		getTextControl().addListener(SWT.MouseHover, event -> showSyntaxError(new Point(event.x, event.y)));
		// Keeps up to 100 undo steps for the source viewer.
		undoManager = new TextViewerUndoManager(100);
		undoManager.connect(editorPane.getSourceViewer());
		editorPane.getSourceViewer().setUndoManager(undoManager);
		// Undo and redo are bound through the application's shortcut table on the text widget.
		ShortcutTable undoKeys = new ShortcutTable();
		undoKeys.builderForShortcut(ActionId.GENERAL_UNDO).perform(undoManager::undo);
		undoKeys.builderForShortcut(ActionId.GENERAL_REDO).perform(undoManager::redo);
		ShortcutBinder.attach(getTextControl(), undoKeys);

		footer = new Composite(this, SWT.NONE);
		footer.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		footer.setLayout(GridLayoutBuilder.createWith().columns(2).build());
		statusLabel = new Label(footer, SWT.NONE);
		statusLabel.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		noticeLabel = new Label(footer, SWT.NONE);
		noticeLabel.setVisible(false);
	}

	/**
	 * Moves the keyboard focus into the text editor.
	 */
	public boolean focus() {
		return editorPane.setFocus();
	}

	@Override
	public RenameController getController() {
		return controller;
	}

	ExecutionState getExecutionState() {
		return busy ? ExecutionState.RUNNING : ExecutionState.IDLE;
	}

	/** The database Query Assist reads names from: the shell's current one. */
	private MongoDatabase getAssistDatabase() {
		final String database = controller.getCurrentDatabase();
		final ConnectionHandle handle = controller.getConnection();
		// Null without a current database or when the handle is not a Connection2; otherwise the
		// client gives a handle to that database.
		return handle instanceof Connection2 && database != null ? ((Connection2) handle).getClient().getDatabase(database) : null;
	}

	public boolean isBusy() {
		return busy;
	}

	protected void setBusy(boolean busy) {
		this.busy = busy;
		// Starting or ending a run resets stoppable to match; setStoppable can change it while a
		// run is going on.
		this.stoppable = busy;
		// The text is read-only while a script runs, so the script being run can't be edited
		// meanwhile.
		editorPane.getSourceViewer().setEditable(!busy);
		runItem.setEnabled(!busy);
		statementItem.setEnabled(!busy);
		stopItem.setEnabled(busy);
		if (!busy) {
			// a run may have made collections and fields
			assistContext.clear();
		}
	}

	/**
	 * Tells whether a running script can be stopped.
	 */
	public boolean isStoppable() {
		return stoppable;
	}

	protected void setStoppable(boolean stoppable) {
		this.stoppable = stoppable;
	}

	public EditorTextPanel getEditorTextPanel() {
		return editorPane;
	}

	/**
	 * Returns the text widget of the editor.
	 */
	public StyledText getTextControl() {
		return editorPane.getSourceViewer().getTextWidget();
	}

	public String getScriptText() {
		return editorPane.getText();
	}

	/**
	 * Binds the editor to the connection and database its scripts run on.
	 *
	 * @param collectionName the collection to preselect, may be null
	 * @param refresh        true to refresh the status line at once
	 */
	public void applyConnection(ConnectionHandle connection, String databaseName, String collectionName, boolean refresh) {
		this.connection = connection;
		this.databaseName = databaseName;
		if (refresh) {
			refreshStatusLine();
		}
	}

	public ConnectionHandle getConnection() {
		return connection;
	}

	protected void refreshStatusLine() {
		if (statusLabel.isDisposed()) {
			return;
		}
		StringBuilder text = new StringBuilder();
		if (connection != null) {
			text.append(connection.getName());
		}
		if (databaseName != null) {
			// Parts are joined as in "local / test  (Query Assist off)"; without a connection only
			// the database shows.
			text.append(text.length() > 0 ? " / " : "").append(databaseName);
		}
		if (!queryAssist) {
			text.append(text.length() > 0 ? "  " : "").append("(Query Assist off)");
		}
		statusLabel.setText(text.toString());
		footer.layout(true);
	}

	/**
	 * Runs the script at once when asked to.
	 */
	public void setAutoExecute(boolean autoExecute) {
		// Ignored while a run is already going on.
		if (autoExecute && !busy) {
			run();
		}
	}

	/**
	 * Runs the script (or the selected part): it is recorded in the history and handed to the
	 * tab's shell.
	 */
	public void run() {
		String selection = getTextControl().getSelectionText();
		// The selection takes precedence; an empty selection runs the whole text.
		runScript(selection.isEmpty() ? getScriptText() : selection);
	}

	/**
	 * Returns the selected text, else the statement at the caret.
	 */
	public String getStatementText() {
		String selection = getTextControl().getSelectionText();
		// The same selection rule as run, but without a selection only the statement at the caret
		// is taken.
		return selection.isEmpty() ? statementAt(getScriptText(), getTextControl().getCaretOffset()) : selection;
	}

	/**
	 * Returns the statement the caret stands in; before a statement's first character (just after
	 * a ';', on an empty line) the statement before it; "" when there is none.
	 */
	static String statementAt(String script, int caret) {
		// statementAt gives null when the caret lies in no statement, for example between two of
		// them.
		final ShellParser parsed = ShellParser.parse(script, false);
		final List<StatementInfo> statements = parsed.getStatements();
		StatementInfo found = parsed.statementAt(caret);
		// The first statement that is the last one or is followed by a statement starting after
		// the caret is taken: with statements at 0–10 and 12–20 and the caret at 11, the first
		// one.
		for (int i = 0; found == null && i < statements.size(); i++) {
			if (i + 1 == statements.size() || statements.get(i + 1).getStartOffset() > caret) {
				found = statements.get(i);
			}
		}
		// A script without statements gives "".
		return found == null ? "" : script.substring(found.getStartOffset(), found.getEndOffset());
	}

	/**
	 * Underlines the script's syntax errors with a red wavy line; the error's message shows when
	 * the mouse rests on it.
	 */
	void markSyntaxErrors() {
		final StyledText text = getTextControl();
		if (text == null || text.isDisposed()) {
			return;
		}
		// The errors are stored before the underlines are drawn, so the hover matches what is
		// shown.
		syntaxErrors = ShellParser.parse(text.getText(), true).getErrors();
		final List<StyleRange> ranges = new ArrayList<>();
		// end is the offset just after the last underline; spans that overlap it are skipped, so
		// the style ranges stay ordered and apart from each other.
		int end = 0;
		for (SyntaxError error : errorsInOrder()) {
			final int[] span = span(text, error);
			// Zero-length spans, from an out-of-range line or an empty text, are dropped.
			if (span[1] > 0 && span[0] >= end) {
				final StyleRange range = new StyleRange(span[0], span[1], null, null);
				range.underline = true;
				range.underlineStyle = SWT.UNDERLINE_SQUIGGLE;
				range.underlineColor = getDisplay().getSystemColor(SWT.COLOR_RED);
				ranges.add(range);
				end = span[0] + span[1];
			}
		}
		// Replaces all style ranges, so errors that were fixed lose their underline.
		text.setStyleRanges(ranges.toArray(new StyleRange[0]));
	}

	private List<SyntaxError> errorsInOrder() {
		final List<SyntaxError> sorted = new ArrayList<>(syntaxErrors);
		// Sorted by line, then column, so the overlap check sees the spans in text order.
		sorted.sort((a, b) -> a.getLine() != b.getLine() ? a.getLine() - b.getLine() : a.getColumn() - b.getColumn());
		return sorted;
	}

	/** The offset and length of the error's text; an error at the end marks the last character. */
	private static int[] span(StyledText text, SyntaxError error) {
		// A line outside the text or an empty text gives a zero span, which markSyntaxErrors skips
		// and the hover never matches.
		if (error.getLine() < 0 || error.getLine() >= text.getLineCount() || text.getCharCount() == 0) {
			return new int[] { 0, 0 };
		}
		// The offset is clamped to the text end: column 8 on a last line at offset 20 in 25
		// characters gives 25, which moves to 24 with length 1.
		int start = Math.min(text.getOffsetAtLine(error.getLine()) + error.getColumn(), text.getCharCount());
		if (start == text.getCharCount()) {
			start--;
		}
		// The length is at least 1 and never runs past the end, so an error of length 0 still
		// marks one character.
		return new int[] { start, Math.max(1, Math.min(error.getLength(), text.getCharCount() - start)) };
	}

	private void showSyntaxError(Point point) {
		final StyledText text = getTextControl();
		// A point over no character gives -1 and so matches no span.
		final int offset = text.getOffsetAtPoint(point);
		String message = null;
		for (SyntaxError error : syntaxErrors) {
			final int[] span = span(text, error);
			// The first matching error, in reported order, gives the message; null clears the
			// tooltip.
			if (message == null && offset >= span[0] && offset < span[0] + span[1]) {
				message = error.getMessage();
			}
		}
		text.setToolTipText(message);
	}

	/**
	 * Runs the selection, else the statement at the caret.
	 */
	public void runStatement() {
		runScript(getStatementText());
	}

	private void runScript(String script) {
		// A whitespace-only script does nothing.
		if (script.trim().isEmpty()) {
			return;
		}
		// a script with syntax errors is not sent: the shell would wait for the rest of it
		final List<SyntaxError> errors = ShellParser.parse(script, true).getErrors();
		// Errors are reported through the owner, one entry per distinct message.
		if (!errors.isEmpty()) {
			controller.getOwner().showScriptErrors(errorsOf(errors));
			return;
		}
		// Stops when the user declines the confirmation for commands flagged as destructive.
		if (!DestructiveCommandChecker.confirmProceed(DestructiveCommandChecker.detectDangerousCommands(script))) {
			return;
		}
		// Recorded in the history before it runs, so the entry is kept even if the run fails.
		BookmarkSentinel.create().add(new OverviewPanel(script, java.time.Instant.now()));
		controller.execute(script);
	}

	/** One entry per message, at the first place it is reported. */
	private static List<IssueDescriptor> errorsOf(List<SyntaxError> errors) {
		final List<IssueDescriptor> issues = new ArrayList<>();
		final java.util.Set<String> messages = new java.util.HashSet<>();
		for (SyntaxError error : errors) {
			// Set.add returns false for a repeated message, so later places of the same message
			// are dropped.
			if (messages.add(error.getMessage())) {
				issues.add(new IssueDescriptor(error.getLine(), error.getColumn(), error.getMessage()));
			}
		}
		return issues;
	}

	/**
	 * Tells whether there is an undone edit to redo.
	 */
	public boolean canRedo() {
		return undoManager.redoable();
	}

	/**
	 * Applies a save action from the toolbar; returns true when it was done.
	 */
	public boolean applyShareOperation(ShareOperation operation) {
		// The operation itself is not looked at; any operation saves when saving is possible.
		if (!canSave()) {
			return false;
		}
		save();
		return true;
	}

	/**
	 * Turns Query Assist off again after the user declined it.
	 */
	public void revertQueryAssist() {
		// Sets the controller's flag directly rather than through updateQueryAssist, so the
		// owner's enable and disable hooks do not run.
		controller.setQueryAssistEnabled(false);
		setQueryAssist(false);
	}

	protected void setQueryAssist(boolean enabled) {
		this.queryAssist = enabled;
		refreshStatusLine();
	}

	protected boolean isQueryAssist() {
		return queryAssist;
	}

	/**
	 * Shows a notice in the footer.
	 */
	protected void setNotice(String text) {
		noticeLabel.setText(text == null ? "" : text);
		// Null or empty text hides the label.
		noticeLabel.setVisible(text != null && !text.isEmpty());
		footer.layout(true);
	}

	/** The target of the tour step about the editor text. */
	public Control getCaretAnchor() {
		return editorPane;
	}

	/** The target of the tour step about running scripts. */
	public Control getResultAnchor() {
		return toolBar;
	}

	/** The target of the tour step about the footer. */
	public Control getFooterAnchor() {
		return footer;
	}

	/** The target of the tour step about saving. */
	public Control getHelpAnchor() {
		return toolBar;
	}

	protected IDocument getDocument() {
		return editorPane.getSourceViewer().getDocument();
	}

	/**
	 * Called after an edit that changed the text; the change tracker is marked already.
	 */
	void onTextChanged() {
	}

	public abstract void save();

	public abstract boolean canSave();

	/**
	 * Tells whether the editor may close, asking about unsaved changes.
	 */
	public abstract boolean canClose();

	/**
	 * Shows the file's text in the editor; returns true when it was opened.
	 */
	public abstract boolean openFile(File file, String text);

	/**
	 * Shows a saved query in the editor.
	 */
	public abstract void applyBookmark(BookmarkItem item);

	/**
	 * Whether an editor's text differs from what was loaded or saved last.
	 */
	static final class ChangeTracker {

		private boolean modified;

		void markModified() {
			modified = true;
		}

		void setModified(boolean modified) {
			this.modified = modified;
		}

		boolean isModified() {
			return modified;
		}
	}
}
