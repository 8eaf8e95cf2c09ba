package t3.utils.query.model;

import com.mongodb.ExplainVerbosity;

import t3.utils.explain.ExecutionPlan;

/**
 * A query read from the user's input, ready to run on its connection.
 */
public interface ParsedQuery {

	/**
	 * Asks the server how it runs the query.
	 *
	 * @param verbosity the explain verbosity, null for execution statistics
	 */
	ExecutionPlan explain(ExplainVerbosity verbosity);
}
