/*
 * Pairs a menu label with the action that TaskQueue.addAction wires to a push item of that label.
 */
package t3.utils.operations;

/**
 * One entry of the Operations context menu: its text and what it does.
 */
class EditTaskListener {
	final String text;
	final Runnable runnable;

	EditTaskListener(String text, Runnable runnable) {
		this.text = text;
		this.runnable = runnable;
	}
}
