package app.utils.docsview;

import t3.utils.operations.tasks.ErrorAwareRunnable;

/**
 * The Class FieldUpdateTask.
 */
class FieldUpdateTask extends ErrorAwareRunnable {

	/** The owner. */
	final ConnectionHelper owner;

	/** The tree target. */
	final AsyncTreeTarget treeTarget;

	/** The field name. */
	final String fieldName;

	/** The field label. */
	final String fieldLabel;

	/**
	 * Instantiates a new field update task.
	 *
	 * @param factory the factory
	 * @param treeTarget the tree target
	 * @param fieldName the field name
	 * @param fieldLabel the field label
	 */
	FieldUpdateTask(final ConnectionHelper factory, final AsyncTreeTarget treeTarget, final String fieldName,
			final String fieldLabel) {
		super();
		this.owner = factory;
		this.treeTarget = treeTarget;
		this.fieldName = fieldName;
		this.fieldLabel = fieldLabel;
	}

	/** {@inheritDoc} */
	@Override public void run() {

		// Once the target is disposed, no message, error or refresh is issued.
		if (treeTarget.isDisposed()) {
			return;
		}
		if (hasError()) {
			// Both branches finish the operation and refresh; only the message differs.
			treeTarget.showError(fieldName, getError());
			treeTarget.finishOperation();
			treeTarget.refresh();
		} else {
			// For example, count 1 gives "in 1 document." and count 3 gives "in 3 documents."
			treeTarget.showMessage(fieldName,
					"Value updated for " + fieldLabel + " in " + count + (count == 1 ? " document." : " documents."));
			treeTarget.finishOperation();
			treeTarget.refresh();
		}
	}
}
