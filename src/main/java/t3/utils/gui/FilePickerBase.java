/*
 * Subclasses build their controls and read and write one PathProperty of a target object through
 * get and setValue. The target is plain shared state: it must be set before activate or apply,
 * because both read or write through it. The controls are built from inside this constructor,
 * before the subclass constructor body runs.
 */
package t3.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.PathProperty;

/**
 * Base of an editor field for one property of a settings object: {@link #activate()} shows the
 * object's value, {@link #apply()} stores the edited value back. The target object is set with
 * {@link #setTarget(Object)} before either is called.
 */
public abstract class FilePickerBase {

	protected final PathProperty property;
	/**
	 * A raw Supplier; getDialogShell casts its result to Shell.
	 */
	protected final Supplier shellSupplier;
	private Object target;

	/**
	 * Builds the controls right away through {@link #createControl(Composite)}.
	 *
	 * @param shellSupplier gives the shell for dialogs opened by the field; may supply null
	 */
	protected FilePickerBase(Composite parent, PathProperty property, Supplier shellSupplier) {
		this.property = property;
		this.shellSupplier = shellSupplier;
		// Called during base construction, so subclass fields initialized in their declarations or
		// constructors are not yet set when createControl runs.
		createControl(parent);
	}

	protected abstract void createControl(Composite parent);

	/** Shows the target's current value. */
	public abstract void activate();

	/** Stores the shown value in the target. */
	public abstract void apply();

	/** Adds a callback run whenever the user edits the value. */
	public abstract void addEditListener(Runnable runnable);

	public void setTarget(Object target) {
		this.target = target;
	}

	public Object getTarget() {
		return target;
	}

	public PathProperty getProperty() {
		return property;
	}

	/** The target's value of the property. */
	protected Object get() {
		// Reads the property of whatever target was last set with setTarget.
		return property.get(target);
	}

	/** Stores the value in the target's property. */
	protected void setValue(Object value) {
		property.set(target, value);
	}

	/** The supplied shell, or null when there is no supplier or it gives none. */
	protected Shell getDialogShell() {
		// The cast fails if the supplier returns something other than a Shell.
		return shellSupplier == null ? null : (Shell) shellSupplier.get();
	}
}
