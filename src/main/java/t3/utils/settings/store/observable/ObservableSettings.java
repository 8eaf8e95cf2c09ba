/*
 * Default methods built on the implementer's PropertyChangeSupport that fire changes and add
 * listeners tied to the life of an SWT widget. The support object is fetched once per add and
 * captured, so removal acts on the same support the listener was added to.
 */
package t3.utils.settings.store.observable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.widgets.Widget;

/**
 * Settings that report changes of their values to property change listeners. A listener added with
 * an owner widget is removed when the widget is disposed.
 */
public interface ObservableSettings {

	PropertyChangeSupport getPropertyChangeSupport();

	/** Tells the listeners; nothing is fired when old and new values are equal and not null. */
	default void firePropertyChange(String property, Object oldValue, Object newValue) {
		getPropertyChangeSupport().firePropertyChange(property, oldValue, newValue);
	}

	/** Listens to every property until the owner is disposed. */
	default void addListener(PropertyChangeListener listener, Widget owner) {
		PropertyChangeSupport support = getPropertyChangeSupport();
		support.addPropertyChangeListener(listener);
		removeOnDispose(owner, () -> support.removePropertyChangeListener(listener));
	}

	/** Listens to one property until the owner is disposed. */
	default void listen(String property, PropertyChangeListener listener, Widget owner) {
		PropertyChangeSupport support = getPropertyChangeSupport();
		support.addPropertyChangeListener(property, listener);
		removeOnDispose(owner, () -> support.removePropertyChangeListener(property, listener));
	}

	private static void removeOnDispose(Widget owner, Runnable remove) {
		// With a null owner the listener stays registered, because nothing here ever removes it.
		if (owner == null) {
			return;
		}
		if (owner.isDisposed()) {
			// An owner that is already disposed will send no dispose event, so the listener is
			// removed at once.
			remove.run();
		} else {
			// Each call adds its own dispose listener. Adding the same listener twice registers it
			// twice, and both copies are removed on dispose.
			owner.addDisposeListener(event -> remove.run());
		}
	}
}
