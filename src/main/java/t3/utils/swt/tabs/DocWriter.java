/*
 * Extends the SWT tab item so the tab owns its content control. When the tab is disposed, the
 * control is disposed too, and the container is asked to drop the folder if that left it empty.
 * Moving to another item copies the title, tooltip, image, close button, rename handlers and
 * parent-change listeners. It then reparents the control, tells the listeners and disposes the old
 * item; shownControl is cleared first, so that dispose cannot destroy the moved content. The busy
 * flag switches the title to the folder's shared italic font.
 */
package t3.utils.swt.tabs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;

/**
 * A tab of the main window's tab folders ({@link ViewTabFolder}). Besides the plain tab item it
 * knows its folder, keeps rename handlers (called when the user renames the tab) and parent-change
 * listeners (called when the tab's content moves into a tab item of another folder, e.g. after a
 * split or a drag into a popped-out window).
 */
public class DocWriter extends CTabItem {

	/**
	 * This is fixed at construction; a view that moves gets a new item instead of changing this
	 * one's folder.
	 */
	private final ViewTabFolder folder;

	/**
	 * The linked map keeps registration order, so rename calls the handlers in that order. Keys
	 * let one owner replace its handler instead of adding a second one.
	 */
	private final Map<String, Consumer<DocWriter>> renameHandlers = new LinkedHashMap<>();

	private final List<BiConsumer<DocWriter, DocWriter>> parentChangeListeners = new ArrayList<>();

	private boolean busy;

	/**
	 * setControl sets this and moveTo clears it, so the dispose listener only destroys content
	 * that still belongs to this item.
	 */
	private Control shownControl;

	/**
	 * Creates a tab at the end of the folder.
	 */
	public DocWriter(ViewTabFolder folder, int style) {
		super(folder, style);
		this.folder = folder;
		disposeContentWithTab();
	}

	/**
	 * Creates a tab at the given position of the folder.
	 */
	public DocWriter(ViewTabFolder folder, int style, int index) {
		super(folder, style, index);
		this.folder = folder;
		disposeContentWithTab();
	}

	/**
	 * A closed tab takes its content with it, unless the content moved to another tab.
	 */
	private void disposeContentWithTab() {
		addListener(org.eclipse.swt.SWT.Dispose, e -> {
			// The listener reads this field rather than getControl(), because moveTo clears it
			// before disposing this item.
			Control control = shownControl;
			shownControl = null;
			if (control != null && !control.isDisposed()) {
				control.dispose();
			}
			ConnectionPicker container = folder.getTabContainer();
			if (container != null && !container.isDisposed()) {
				// This is deferred to a later UI task, so the folder is checked only after the
				// current dispose has finished.
				container.getDisplay().asyncExec(() -> container.removeFolderIfEmpty(folder));
			}
		});
	}

	@Override
	public void setControl(Control control) {
		super.setControl(control);
		shownControl = control;
		// The colour depends on the control, so it is set again on every content change, including
		// a change to null.
		showColor();
	}

	/**
	 * Draws the title in the colour the tab's view is marked with (its connection's colour), or
	 * in the folder's own colour when the view has none.
	 */
	public void showColor() {
		// A null colour returns the title to the folder's default foreground.
		org.eclipse.swt.graphics.Color color = getControl() instanceof t3.utils.schema.Colorable view ? view.getColor() : null;
		setForeground(color);
		setSelectionForeground(color);
	}

	@Override
	protected void checkSubclass() {
		// Subclassing is intended: the tab adds behaviour, not drawing.
	}

	/**
	 * Returns the tab folder holding this tab.
	 */
	public ViewTabFolder getParentFolder() {
		return folder;
	}

	/**
	 * Same as {@link #getParentFolder()}.
	 */
	public ViewTabFolder getParentView() {
		return folder;
	}

	/**
	 * Same as {@link #getParentFolder()}.
	 */
	public ViewTabFolder getContext() {
		return folder;
	}

	/**
	 * Same as {@link #getParentFolder()}.
	 */
	public ViewTabFolder getHost() {
		return folder;
	}

	/**
	 * Returns the control shown by this tab.
	 */
	public Control getTabControl() {
		return getControl();
	}

	/**
	 * Selects this tab in its folder and brings the folder's shell to the front.
	 */
	public void bringToFront() {
		if (isDisposed() || folder.isDisposed()) {
			return;
		}
		folder.setSelection(this);
		// The shell holding the folder is activated as well, so a folder in another window also
		// comes forward.
		folder.getShell().setActive();
		Control control = getControl();
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
	}

	/**
	 * Closes this tab. With prompt, the view shown is asked first (unsaved work) and may keep
	 * the tab open; returns false in that case.
	 */
	public boolean close(boolean prompt) {
		// A tab that is already closed counts as closed, so closing it again still reports
		// success.
		if (isDisposed()) {
			return true;
		}
		Control control = getControl();
		// A live ActiveView decides alone: its result is returned and nothing below runs.
		if (control instanceof ActiveView view && !view.isDisposed()) {
			return view.close(prompt);
		}
		if (prompt && !folder.confirmClose(this)) {
			return false;
		}
		// Disposing the item runs the dispose listener, which disposes the shown control and
		// checks the folder for emptiness.
		dispose();
		if (control != null && !control.isDisposed()) {
			control.dispose();
		}
		return true;
	}

	/**
	 * Registers, under a key, a handler called with this tab after the user renamed it. A second
	 * handler under the same key replaces the first.
	 */
	public void registerRenameHandler(String key, Consumer<DocWriter> handler) {
		renameHandlers.put(key, handler);
	}

	/**
	 * Sets a new title and tells the rename handlers.
	 */
	public void rename(String text) {
		setText(text);
		// The loop runs over a copy, so a handler may register or replace handlers while it runs.
		for (Consumer<DocWriter> handler : new ArrayList<>(renameHandlers.values())) {
			handler.accept(this);
		}
	}

	/**
	 * Adds a listener called with (this tab, new tab) when the content moves to another tab item.
	 */
	public void addParentChangeListener(BiConsumer<DocWriter, DocWriter> listener) {
		parentChangeListeners.add(listener);
	}

	/**
	 * Same as {@link #addParentChangeListener(BiConsumer)}.
	 */
	public void addBinding(BiConsumer<DocWriter, DocWriter> listener) {
		addParentChangeListener(listener);
	}

	/**
	 * Moves the content and the listeners of this tab into another tab item, tells the listeners,
	 * then disposes this one.
	 */
	public void moveTo(DocWriter target) {
		// Everything shown on the tab is copied before the control moves, so the new item looks
		// the same.
		target.setText(getText());
		target.setToolTipText(getToolTipText());
		target.setImage(getImage());
		target.setShowClose(getShowClose());
		// The new item gets the same handlers and listeners, so they keep working after the move.
		// putAll overwrites the target's handlers that have equal keys.
		target.renameHandlers.putAll(renameHandlers);
		target.parentChangeListeners.addAll(parentChangeListeners);
		Control control = getControl();
		// The overridden setControl(null) clears shownControl, so the dispose() at the end does
		// not destroy content that now belongs to the target.
		setControl(null);
		shownControl = null;
		if (control != null && !control.isDisposed()) {
			// SWT requires an item's control to be a child of that item's folder, so the control
			// is reparented before target.setControl.
			control.setParent(target.getParentFolder());
			target.setControl(control);
		}
		// Listeners get the old item while it is not yet disposed. The loop runs over a copy, so a
		// listener may add more listeners.
		for (BiConsumer<DocWriter, DocWriter> listener : new ArrayList<>(parentChangeListeners)) {
			listener.accept(this, target);
		}
		dispose();
	}

	/**
	 * Marks the tab busy (its title is shown in italics) or idle.
	 */
	public void setBusy(boolean busy) {
		// The flag is kept even on a disposed item, so isBusy still answers; only the font change
		// needs a live widget.
		this.busy = busy;
		if (!isDisposed()) {
			// The folder owns the italic font and every busy tab shares it, so items never dispose
			// it. Null returns the title to the folder's font.
			setFont(busy ? folder.getItalicFont() : null);
		}
	}

	/**
	 * Tells whether the tab is marked busy.
	 */
	public boolean isBusy() {
		return busy;
	}
}
