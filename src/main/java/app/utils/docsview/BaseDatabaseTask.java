/*
 * Base of background write tasks: holds the ConnectionHelper they share for server access and
 * error text.
 */
package app.utils.docsview;

import t3.utils.operations.tasks.AbstractTask;

/**
 * A write the document views run against the server in the background.
 */
abstract class BaseDatabaseTask extends AbstractTask {

	/** Gives access to the server. */
	protected final ConnectionHelper helper;

	protected BaseDatabaseTask(ConnectionHelper helper) {
		this.helper = helper;
	}
}
