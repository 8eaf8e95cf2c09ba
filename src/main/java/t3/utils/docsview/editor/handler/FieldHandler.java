/*
 * Base for the handlers that tie one field's typed text to its value: a subclass supplies parse
 * and format, and bindText attaches the control and a focus listener given this handler. The
 * active flag and the deferred queue work together: runDeferred queues tasks while active, and
 * deactivate runs them in the order they were queued.
 */
package t3.utils.docsview.editor.handler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editor.ValidationResult;

/**
 * Reads and writes one field value through a text control: {@link #parse(String)} turns the typed
 * text into a value, {@link #format(Object)} a value into text. While the control has focus the
 * handler is active, and work handed to {@link #runDeferred(Runnable)} waits until focus leaves.
 */
public abstract class FieldHandler {
	protected Text control;

	private boolean updating;

	private boolean active;

	private final List<Runnable> deferred = new ArrayList<>();

	public abstract ValidationResult parse(String input);

	public abstract String format(Object input);

	public void bindText(Text text) {
		control = text;
		text.addFocusListener(new FocusActivationListener(this));
	}

	public void activate() {
		active = true;
	}

	public void deactivate() {
		active = false;
		// The queue is copied and cleared before any task runs, so each task runs once even when
		// one throws or calls back into this handler.
		List<Runnable> pending = new ArrayList<>(deferred);
		deferred.clear();
		pending.forEach(Runnable::run);
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Runs the task now, or once the control loses focus when it is being edited.
	 */
	public void runDeferred(Runnable r) {
		if (active) {
			deferred.add(r);
		} else {
			r.run();
		}
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	public boolean isUpdating() {
		return updating;
	}
}
