/*
 * Thin singleton facade over SqlTutorial: attach creates the tutorial for a shell, and every other
 * method looks the tutorial up afresh through SqlTutorial.getInstance() and forwards the call.
 * Steps are set up with addStep before the tour runs. The show and highlight calls move the tour
 * through its intro, editor, toolbar, results and outro stages, and refresh lays out the current
 * step again.
 */
package app.eldanex.gui.tour;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.eldanex.gui.tour.SqlTutorial;

/**
 * The feature tour of the SQL tab, over the window's shell: intro, editor, toolbar, results and
 * outro steps of the {@link SqlTutorial}.
 */
public final class FeatureTour {

	/**
	 * Holds no state of its own; every call reaches the tutorial itself.
	 */
	private static final FeatureTour INSTANCE = new FeatureTour();

	private FeatureTour() {
	}

	/** Creates the tour over the shell, once per application. */
	public static void attach(Shell shell) {
		SqlTutorial.create(shell);
	}

	public static FeatureTour get() {
		return INSTANCE;
	}

	private static SqlTutorial tutorial() {
		return SqlTutorial.getInstance();
	}

	/** Sets what step {@code index} runs and the control it points at (null for none). */
	public void addStep(int index, Runnable action, Control target) {
		// A target that is not a Composite, such as a plain button, is passed on as no target at
		// all.
		tutorial().registerAction(index, action, target instanceof Composite c ? c : null);
	}

	public void showIntro() {
		tutorial().showWelcome();
	}

	public void highlightEditor(Composite editor) {
		tutorial().showEditorHint(editor);
	}

	public void highlightToolbar(ToolBar toolBar) {
		tutorial().showToolbarHint(toolBar);
	}

	public void highlightResults(Composite results) {
		tutorial().showResultsHint(results);
	}

	public void showOutro() {
		tutorial().showFinished();
	}

	/** Places the current step again, after the window moved or was resized. */
	public void refresh() {
		// true is passed to onStepChanged, the same argument every time.
		tutorial().onStepChanged(true);
	}
}
