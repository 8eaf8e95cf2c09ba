/*
 * Keeps its own ArrayList copy of the items behind a List interface. Each mutating method changes
 * that list, increments modCount for structural changes and then calls changed(). changed()
 * refreshes the TableViewer when it exists and is not disposed, then runs every change listener.
 * The viewer's input is this same internal list, so after a refresh the table shows exactly the
 * list's contents.
 */
package t3.utils.widgets;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A list of items shown in a table: changing the list updates the table, and change listeners run
 * after every change. The table exists once {@link #createIn(Composite)} was called; changes
 * before that only change the list.
 */
public class ItemList extends AbstractList<Object> {

	private final List<Object> items;
	private final List<Runnable> changeListeners = new ArrayList<>();
	private TableViewer viewer;

	public ItemList() {
		this(new ArrayList<>());
	}

	public ItemList(Collection<?> items) {
		// The given collection is copied, so later changes to it do not reach this list or the
		// table.
		this.items = new ArrayList<>(items);
	}

	/** Creates the table in the parent. */
	public void createIn(Composite parent) {
		viewer = new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// The viewer reads the live internal list, not a copy, so a refresh alone is enough after
		// a change.
		viewer.setInput(items);
	}

	public TableViewer getViewer() {
		return viewer;
	}

	/**
	 * Null until createIn was called.
	 */
	public Control getControl() {
		return viewer == null ? null : viewer.getControl();
	}

	/** The selected items; empty when there is no table yet. */
	public Collection<Object> getSelection() {
		if (viewer == null) {
			return new ArrayList<>();
		}
		// Returns a new list, so callers may change it without touching the viewer's selection.
		return new ArrayList<>(((IStructuredSelection) viewer.getSelection()).toList());
	}

	public void addChangeListener(Runnable listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(Runnable listener) {
		// List.remove drops only the first equal entry, so a listener added twice stays registered
		// once.
		changeListeners.remove(listener);
	}

	@Override
	public Object get(int index) {
		return items.get(index);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	public void add(int index, Object element) {
		items.add(index, element);
		// modCount lets AbstractList's iterators detect changes made while they iterate.
		modCount++;
		changed();
	}

	@Override
	public Object set(int index, Object element) {
		Object old = items.set(index, element);
		// Replacing an element is not a structural change, so modCount stays the same.
		changed();
		return old;
	}

	@Override
	public Object remove(int index) {
		Object old = items.remove(index);
		modCount++;
		changed();
		return old;
	}

	@Override
	public boolean addAll(Collection<?> c) {
		// Overridden so a bulk add refreshes and notifies once instead of once per element; an
		// empty collection adds nothing and notifies no one.
		boolean changed = items.addAll(c);
		if (changed) {
			modCount++;
			changed();
		}
		return changed;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		// Likewise, a bulk removal notifies once, and a removal that matched nothing does not
		// notify.
		boolean changed = items.removeAll(c);
		if (changed) {
			modCount++;
			changed();
		}
		return changed;
	}

	private void changed() {
		// The disposed check lets the list keep working after its table is gone.
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.refresh();
		}
		// Listeners run after the refresh, so they see the updated table; they also run for
		// changes made before createIn.
		changeListeners.forEach(Runnable::run);
	}
}
