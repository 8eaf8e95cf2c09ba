/*
 * Lays out a loading label, hidden by default, above a tab folder. Its first tab shows either a
 * read-only text widget or a documents view, and an optional second tab shows a query plan.
 * Results arrive through showOutput, setDocuments or showQueryResults, each of which puts its
 * content in the results tab and selects it. The documents list backs the text built in
 * refreshResults. The inner ResultsToolbar adapts the panel to the ShellToolbar interface used in
 * single-editor mode.
 */
package app.eldanex.gui.handlers;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.Connection2;
import app.utils.docsview.AbstractDocumentsView;
import t3.utils.explain.ExecutionPlan;
import t3.utils.explain.ui.PlanPresenter;
import t3.utils.explain.ui.TextView;
import t3.utils.shell.QueryRequest;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The lower half of a script tab: the results of the last run (documents as JSON, or the shell's
 * output) in result tabs, with a loading line. Copying can be switched off for connections that
 * forbid it.
 */
public class ResultsPanel extends Composite {

	private final RenameController controller;
	private final ToolbarOwner editor;
	private final DocWriter tabItem;
	private final CTabFolder resultTabs;
	private final CTabItem resultsTab;
	private final StyledText output;
	private final Label loadingLabel;
	/** The result tab showing the last query plan, made on the first one. */
	private CTabItem planTab;
	/**
	 * Built together with the panel and handed out through getToolbar.
	 */
	private final ResultsToolbar toolbar = new ResultsToolbar();
	/**
	 * Raw objects from the last setDocuments call; Documents are shown as JSON and anything else
	 * through String.valueOf.
	 */
	private final List<Object> documents = new ArrayList<>();
	private AbstractDocumentsView documentsView;
	private boolean copyEnabled = true;
	private boolean active;

	/**
	 * @param editor       the editor the panel belongs to in single-editor mode, else null
	 * @param copyDisabled true when the connection forbids copying results
	 * @param tabItem      the window tab of the script tab
	 */
	public ResultsPanel(Composite parent, int style, RenameController controller, ToolbarOwner editor, boolean copyDisabled,
			DocWriter tabItem) {
		super(parent, style);
		this.controller = controller;
		this.editor = editor;
		this.tabItem = tabItem;
		setLayout(GridLayoutBuilder.create().build());
		loadingLabel = new Label(this, SWT.NONE);
		loadingLabel.setText("Running...");
		loadingLabel.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		// Called before the tab folder exists, which works because it only needs the label and its
		// grid data.
		showLoading(false);
		resultTabs = SwtUtils.createTabFolder(this);
		resultTabs.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		resultsTab = new CTabItem(resultTabs, SWT.NONE);
		resultsTab.setText("Results");
		output = new StyledText(resultTabs, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		resultsTab.setControl(output);
		resultTabs.setSelection(resultsTab);
		// a StyledText copies before its key listeners hear the key: the guard verifies the key first
		output.addVerifyKeyListener(event -> {
			// MOD1 is Ctrl, or Command on macOS; both copy and cut are blocked while copying is
			// off.
			boolean copyKey = (event.stateMask & SWT.MOD1) != 0 && (event.keyCode == 'c' || event.keyCode == 'x');
			if (copyKey && !copyEnabled) {
				event.doit = false;
			}
		});
		// The context menu is suppressed too, so Copy can't be chosen from it either.
		output.addListener(SWT.MenuDetect, event -> event.doit = copyEnabled);
		setCopyEnabled(!copyDisabled);
	}

	/**
	 * Allows or forbids copying the results.
	 */
	public void setCopyEnabled(boolean enabled) {
		this.copyEnabled = enabled;
	}

	public boolean isCopyEnabled() {
		return copyEnabled;
	}

	/**
	 * Adds the focus listener to the result widgets.
	 */
	public void addFocusAdapter(FocusAdapter listener) {
		output.addFocusListener(listener);
		resultTabs.addFocusListener(listener);
	}

	ShellToolbar getToolbar() {
		return toolbar;
	}

	/**
	 * Focuses the selected result.
	 */
	public void focusDefault() {
		output.setFocus();
	}

	/**
	 * Returns the documents view showing the results, or null when the results are shown as text.
	 */
	public AbstractDocumentsView getDocumentsView() {
		return documentsView;
	}

	/**
	 * Shows the results in a documents view instead of as text; null goes back to text.
	 */
	public void setDocumentsView(AbstractDocumentsView view) {
		AbstractDocumentsView old = documentsView;
		this.documentsView = view;
		// The results tab shows the new view, or the text widget when the view is null.
		resultsTab.setControl(view == null ? output : view);
		// The old view is disposed only when a different one replaces it, so setting the same view
		// twice keeps it alive.
		if (old != null && old != view) {
			old.dispose();
		}
	}

	/**
	 * Shows the documents of a find or aggregate the shell ran in a documents view.
	 */
	public void showQueryResults(Connection2 connection, QueryRequest query) {
		documents.clear();
		setDocumentsView(new ShellQueryView(resultTabs, connection, query));
		showResults();
	}

	/**
	 * Shows a query plan as a diagram and as text in a result tab of its own.
	 */
	public void showPlan(String title, ExecutionPlan plan) {
		// One plan tab is reused: the first plan creates it, later plans dispose its old content,
		// and a tab the user closed is made again.
		if (planTab == null || planTab.isDisposed()) {
			planTab = new CTabItem(resultTabs, SWT.NONE);
		} else {
			planTab.getControl().dispose();
		}
		planTab.setText(title);
		CTabFolder views = new CTabFolder(resultTabs, SWT.BOTTOM);
		CTabItem diagram = new CTabItem(views, SWT.NONE);
		diagram.setText("Diagram");
		Composite area = new Composite(views, SWT.NONE);
		area.setLayout(new FillLayout());
		new PlanPresenter(area).show(plan);
		diagram.setControl(area);
		CTabItem textItem = new CTabItem(views, SWT.NONE);
		textItem.setText("Text");
		// A second presenter without a parent only produces the text form, which is copied into a
		// read-only widget in the monospace font.
		PlanPresenter textPlan = new PlanPresenter();
		textPlan.show(plan);
		StyledText text = new StyledText(views, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		text.setText(((TextView) textPlan.getWidget()).getText());
		text.setFont(JFaceResources.getTextFont());
		textItem.setControl(text);
		views.setSelection(diagram);
		planTab.setControl(views);
		resultTabs.setSelection(planTab);
	}

	public void showResults() {
		resultTabs.setSelection(resultsTab);
	}

	public void clearResults() {
		documents.clear();
		output.setText("");
	}

	/**
	 * Shows the documents set last again.
	 */
	public void refreshResults() {
		// A documents view refreshes itself; otherwise the text is rebuilt with one line per
		// document.
		if (documentsView != null) {
			documentsView.refresh();
			return;
		}
		StringBuilder text = new StringBuilder();
		for (Object document : documents) {
			text.append(document instanceof Document ? ((Document) document).toJson() : String.valueOf(document)).append('\n');
		}
		output.setText(text.toString());
	}

	/**
	 * Shows or hides the line saying a run is going on.
	 */
	public void showLoading(boolean loading) {
		// Hiding alone would keep the label's row; the grid data's exclude flag below frees it, so
		// the tabs take the full height.
		loadingLabel.setVisible(loading);
		((org.eclipse.swt.layout.GridData) loadingLabel.getLayoutData()).exclude = !loading;
		layout(true);
	}

	/**
	 * Shows the documents a run returned.
	 */
	public void setDocuments(List documents) {
		// Dropping the documents view first puts the text widget back, so refreshResults shows the
		// new documents as text.
		setDocumentsView(null);
		this.documents.clear();
		if (documents != null) {
			this.documents.addAll(documents);
		}
		refreshResults();
		showResults();
	}

	/**
	 * Shows the text output of a run.
	 */
	public void showOutput(String text) {
		documents.clear();
		setDocumentsView(null);
		output.setText(text == null ? "" : text);
		showResults();
	}

	/**
	 * Selects the next result tab; returns false when the last one is selected.
	 */
	public boolean canTraverseForward() {
		int index = resultTabs.getSelectionIndex();
		// No selection (-1) or the last tab stops the move: with three tabs and index 2 it returns
		// false.
		if (index < 0 || index >= resultTabs.getItemCount() - 1) {
			return false;
		}
		resultTabs.setSelection(index + 1);
		return true;
	}

	/**
	 * Selects the previous result tab; returns false when the first one is selected.
	 */
	public boolean canTraverseBackward() {
		int index = resultTabs.getSelectionIndex();
		if (index <= 0) {
			return false;
		}
		resultTabs.setSelection(index - 1);
		return true;
	}

	/**
	 * Marks the panel as the active part of the tab (its results tab is highlighted).
	 */
	public void setActive(boolean active) {
		this.active = active;
		if (!resultTabs.isDisposed()) {
			// Skipped once the folder is disposed; the flag is stored either way.
			resultTabs.setHighlightEnabled(active);
		}
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * The run controls of the results panel, used in single-editor mode.
	 */
	private final class ResultsToolbar implements ShellToolbar {

		/**
		 * Remembered so that refreshActive and resumeEditing can apply it again.
		 */
		private boolean readOnly;
		private final List<String> completions = new ArrayList<>();

		@Override
		public void setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;
			if (editor != null && !editor.isDisposed()) {
				// The editor is editable only when it is neither read-only nor running a script.
				editor.getEditorTextPanel().getSourceViewer().setEditable(!readOnly && !editor.isBusy());
			}
		}

		@Override
		public void applyResultsOptions(boolean successful, boolean hideTabPreview) {
			resultsTab.setText(successful ? "Results" : "Results (failed)");
			// A tab height of 0 hides the tab strip; SWT.DEFAULT restores its normal height.
			resultTabs.setTabHeight(hideTabPreview ? 0 : SWT.DEFAULT);
		}

		@Override
		public void refreshActive() {
			setReadOnly(readOnly);
		}

		@Override
		public void setCompletions(List completionItems) {
			completions.clear();
			if (completionItems != null) {
				for (Object item : completionItems) {
					// Items are kept as their String.valueOf text; a null list just clears them.
					completions.add(String.valueOf(item));
				}
			}
		}

		@Override
		public void refreshDisplay() {
			layout(true, true);
		}

		@Override
		public void refreshStatus() {
			if (editor != null && !editor.isDisposed()) {
				editor.refreshStatus();
			}
		}

		@Override
		public void pauseEditing() {
			showLoading(false);
		}

		@Override
		public void resumeEditing() {
			setReadOnly(readOnly);
		}

		@Override
		public void stopEditing() {
			showLoading(false);
		}

		@Override
		public void clearEditing() {
			clearResults();
		}

		@Override
		public String getUnitTarget() {
			if (editor == null || editor.isDisposed()) {
				return null;
			}
			// The editor's selection, else the statement at the caret; null when no live editor is
			// attached.
			return editor.getStatementText();
		}
	}
}
