/*
 * Runs a query's explain away from the UI thread and renders the returned plan document through a
 * PlanPresenter that fills this panel. The caller's verbosity is first turned into an explain mode
 * string. The plan or the failure then goes back to the UI thread, where the plan is shown or an
 * error dialog opens.
 */
package t3.eldanex.gui.sqltab;

import com.mongodb.ExplainVerbosity;

import org.bson.Document;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.gui.dialogs.MessageBoxes;
import app.utils.query.model.RunnableQuery;
import t3.utils.explain.ExecutionPlan;
import t3.utils.explain.ui.PlanPresenter;
import t3.utils.explain.ui.TabType;
import t3.utils.swt.SwtUtils;

/**
 * The explain view of the SQL tab: explains the tab's find or aggregation on a background thread
 * and shows the plan's stages.
 */
public class SqlExplainPanel extends Composite {

	private final SqlTab tab;

	private final TabType source;

	private final PlanPresenter presenter;

	public SqlExplainPanel(SqlTab tab, Composite parent, TabType source) {
		super(parent, 0);
		this.tab = tab;
		this.source = source;
		setLayout(new FillLayout());
		this.presenter = new PlanPresenter(this);
	}

	/** Explains the query with the given verbosity and shows its plan. */
	public void explain(RunnableQuery query, ExplainVerbosity verbosity) {
		// Any verbosity other than the two tested, ALL_PLANS_EXECUTION included, maps to
		// allPlansExecution.
		String mode = verbosity == ExplainVerbosity.QUERY_PLANNER ? "queryPlanner"
				: verbosity == ExplainVerbosity.EXECUTION_STATS ? "executionStats" : "allPlansExecution";
		// The explain goes to the server, so it runs on a thread of its own and the UI stays
		// responsive.
		new NamedThread(() -> {
			try {
				Document plan = query.explain(mode);
				// SWT widgets may only be touched on the UI thread, so the plan is passed through
				// asyncExec, and layout(true, true) then sizes the new controls.
				SwtUtils.asyncExec(this, () -> {
					presenter.show(new ExecutionPlan(plan));
					layout(true, true);
				});
			} catch (Exception e) {
				// A failure is logged with the source's tab name and then shown in a dialog over
				// the tab's shell.
				Logger.warn(e, "Explain failed in the {}", source.getTabName());
				SwtUtils.asyncExec(this, () -> MessageBoxes.showException(tab.getShell(), "Explain Failed", e));
			}
		}, "SQL - Explain Query").start();
	}
}
