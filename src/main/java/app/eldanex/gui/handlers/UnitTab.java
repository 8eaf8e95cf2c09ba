/*
 * Explains one script statement and shows its plan. show checks that there is a single find or
 * aggregate and that the feature is allowed, then calls explain. explain wraps the statement in a
 * shell call and hands it to the controller. The controller's output callback reaches showPlan,
 * which parses the JSON and passes the plan to the owner's results panel.
 */
package app.eldanex.gui.handlers;

import java.util.List;

import org.bson.Document;
import org.eclipse.swt.widgets.Shell;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.explain.ExecutionPlan;
import t3.utils.shell.query.QueryExtractor;
import t3.utils.shell.query.ShellParser;
import t3.utils.shell.query.StatementInfo;

/**
 * The query plan of the statement a script tab would run next (the selection, else the statement
 * at the caret). The plan is produced by running the statement with explain in the tab's shell and
 * shown as a diagram and as text in the results panel.
 */
class UnitTab {

	private final RenameController controller;
	/**
	 * The statement text to explain; it may be null or blank, and show rejects both.
	 */
	private final String target;

	UnitTab(RenameController controller, String target) {
		this.controller = controller;
		this.target = target;
	}

	/**
	 * Shows the plan the query planner picks, without running the query.
	 */
	void showPlanPreview() {
		// "queryPlanner" is MongoDB's explain verbosity that plans the query without executing it.
		show("Query Plan Preview", "queryPlanner");
	}

	/**
	 * Shows the plan with the statistics of running it.
	 */
	void showPlanDetails() {
		// "executionStats" runs the winning plan and adds its counts and timings.
		show("Query Plan", "executionStats");
	}

	private void show(String title, String verbosity) {
		Shell shell = controller.getOwner().getShell();
		if (target == null || target.trim().isEmpty()) {
			MessageBoxes.showError(shell, title, "There is no query to explain.");
			return;
		}
		// explaining runs the statement: anything but a find or an aggregate would run for real
		final List<StatementInfo> statements = ShellParser.parse(target, false).getStatements();
		// For example, "db.a.find(); db.b.find()" parses as two statements and is refused.
		if (statements.size() != 1 || !QueryExtractor.isFindOrAggregateCall(statements.get(0).getStatement())) {
			MessageBoxes.showError(shell, title, "Only a find or aggregate statement on a collection has a query plan.");
			return;
		}
		// The plan is only computed when the visual explain feature check passes for this window.
		if (FeatureFlags2.checkFeature(shell, Feature.VISUAL_EXPLAIN)) {
			explain(title, verbosity);
		}
	}

	/**
	 * Runs the statement with explain in the tab's shell and shows the plan it gives.
	 */
	void explain(String title, String verbosity) {
		// Drops one trailing semicolon with any whitespace after it, so "db.c.find({});  " becomes
		// "db.c.find({})" and can sit inside the parentheses.
		String statement = target.trim().replaceAll(";\\s*$", "");
		// The newline before the closing parenthesis keeps a trailing // comment in the statement
		// from swallowing ").explain(...)"; relaxed: false prints canonical extended JSON, so the
		// output parses back without losing types.
		controller.evaluate("print(EJSON.stringify((" + statement + "\n).explain(\"" + verbosity + "\"), { relaxed: false }))",
				output -> showPlan(title, output));
	}

	private void showPlan(String title, String output) {
		Shell shell = controller.getOwner().getShell();
		ExecutionPlan plan;
		try {
			// Keeps only the text from the first '{' to the last '}', which cuts away anything the
			// shell printed around the JSON; output with no brace makes substring throw, and that
			// is caught below like a parse error.
			plan = new ExecutionPlan(Document.parse(output.substring(output.indexOf('{'), output.lastIndexOf('}') + 1)));
		} catch (RuntimeException e) {
			MessageBoxes.showError(shell, title, "The statement has no query plan:\n\n" + output.trim());
			return;
		}
		// The text parsed, but the plan itself carries an error, which is shown in place of the
		// plan.
		if (plan.isFailed()) {
			MessageBoxes.showError(shell, title, "The query plan could not be made:\n\n" + plan.getError());
			return;
		}
		controller.getOwner().resultsPanel.showPlan(title, plan);
	}
}
