/*
 * Defines the base for tab content: it finds its own tab folder and tab item by walking up its
 * widget parents, and it offers hooks you can override. Their defaults describe a closable tab
 * with no unsaved work and nothing to save. Several methods form chains of synonyms, so overriding
 * any link changes what every earlier name returns; for example, overriding createTutorialFactory
 * at the end of the state chain feeds getComponentState. close uses the hooks in order: first
 * closability, then the optional prompt, then disposal of the tab item and of the view.
 * getViewSettings only captures state when isSaveEnabled allows it.
 */
package t3.utils.swt.tabs;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.PromptResult;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * Base of the content of a main-window tab: a composite placed in a {@link ViewTabFolder} and shown
 * by a {@link DocWriter} tab item. Subclasses override the hooks they need (close prompt, dirty
 * state, refresh, state capture); the defaults describe a plain, closable tab without unsaved work.
 */
public abstract class ActiveView extends Composite implements StatefulComponent {

	/**
	 * Creates the view inside the given parent, normally the tab folder that will show it.
	 */
	protected ActiveView(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Finishes a view built fresh (not restored): registers it so its state is saved with the
	 * session. Called by factories after the constructor.
	 */
	public void initialize() {
		// Only registration happens here, so an override that skips calling this must reach
		// register() itself, or the view is never registered.
		register();
	}

	/**
	 * The state interface's register(), declared here so that calls on a widget reach it rather
	 * than SWT's package-private method of the same name.
	 */
	@Override
	public void register() {
		StatefulComponent.super.register();
	}

	/**
	 * Returns the tab folder that shows this view, or null if the view is not in a tab folder.
	 */
	public CTabFolder getTabFolder() {
		Composite parent = getParent();
		// The loop stops at the nearest CTabFolder ancestor and skips any composites in between.
		// If there is none, the loop ends at null and the cast returns null.
		while (parent != null && !(parent instanceof CTabFolder)) {
			parent = parent.getParent();
		}
		return (CTabFolder) parent;
	}

	/**
	 * Returns the tab whose control is this view, or null.
	 */
	public DocWriter getTabItem() {
		Composite parent = getParent();
		while (parent != null && !(parent instanceof CTabFolder)) {
			parent = parent.getParent();
		}
		// A disposed folder cannot list its items, so the search ends early with null.
		if (parent == null || parent.isDisposed()) {
			return null;
		}
		for (CTabItem item : ((CTabFolder) parent).getItems()) {
			// An item whose control is this view is ignored unless it is a DocWriter, so null can
			// come back even while the view is shown.
			if (item.getControl() == this && item instanceof DocWriter tab) {
				return tab;
			}
		}
		return null;
	}

	/**
	 * Same as {@link #getTabItem()}.
	 */
	public CTabItem getTitleItem() {
		return getTabItem();
	}

	/**
	 * Same as {@link #getTabItem()}.
	 */
	public DocWriter getDocWriter() {
		return getTabItem();
	}

	/**
	 * Asks the user what to do with unsaved work before the tab closes. The default has nothing to
	 * ask and leaves the result untouched; a subclass that cancels sets {@code result.cancelled}.
	 */
	public void confirmClose(PromptResult result) {
	}

	/**
	 * Same as {@link #confirmClose(PromptResult)}, under the name prompt handlers use.
	 */
	public void handlePrompt(PromptResult result) {
		confirmClose(result);
	}

	/**
	 * Tells whether the view holds work that closing would lose.
	 */
	public boolean hasUnsavedChanges() {
		return false;
	}

	/**
	 * Same as {@link #hasUnsavedChanges()}.
	 */
	public boolean isDirty() {
		return hasUnsavedChanges();
	}

	/**
	 * Tells whether the user may close the tab.
	 */
	public boolean isClosable() {
		return true;
	}

	/**
	 * Tells whether the tab's state is written into the saved session.
	 */
	public boolean isSaveEnabled() {
		return true;
	}

	/**
	 * Called when the tab becomes the selected one.
	 */
	public void onShow() {
	}

	/**
	 * The control the view edits in; by default the view itself.
	 */
	public Control getEditor() {
		return this;
	}

	/**
	 * Reloads the view's content.
	 */
	public void refresh() {
	}

	/**
	 * Called once a view restored from the saved session has been built.
	 */
	public void initRestoredView() {
	}

	/**
	 * Called when the view's tab moved into another shell (a popped-out window or back).
	 */
	protected void attachToShell() {
	}

	/**
	 * Closes the tab of this view. With prompt, the user is asked first via
	 * {@link #confirmClose(PromptResult)}; returns false if the tab stayed open.
	 */
	public boolean close(boolean prompt) {
		// A disposed or non-closable view returns false before any prompt, so confirmClose never
		// runs for a tab that has to stay open.
		if (isDisposed() || !isClosable()) {
			return false;
		}
		if (prompt) {
			// Each call gets a new result object, so a cancel from an earlier prompt never carries
			// over to this one.
			PromptResult result = new PromptResult();
			confirmClose(result);
			if (result.cancelled) {
				return false;
			}
		}
		// The tab item is disposed first and the view after it. The isDisposed check below keeps
		// dispose from running a second time if disposing the item already took the view with it.
		DocWriter item = getTabItem();
		if (item != null && !item.isDisposed()) {
			item.dispose();
		}
		if (!isDisposed()) {
			dispose();
		}
		return true;
	}

	/**
	 * Returns the state to save for this tab; subclasses override this or one of its synonyms
	 * ({@link #getDescriptor()}, {@link #getTasks()}, {@link #createTutorialFactory()}, or the
	 * {@link StatefulComponent} methods).
	 */
	public ComponentState getComponentState() {
		// The chain runs getComponentState, then getDescriptor, then getTasks, then
		// createTutorialFactory, which returns null by default. An override at any level cuts off
		// the levels below it.
		return getDescriptor();
	}

	/**
	 * Same as {@link #getComponentState()}.
	 */
	public ComponentState getDescriptor() {
		return getTasks();
	}

	/**
	 * Same as {@link #getComponentState()}.
	 */
	public ComponentState getTasks() {
		return createTutorialFactory();
	}

	/**
	 * Same as {@link #getComponentState()}.
	 */
	public ComponentState createTutorialFactory() {
		return null;
	}

	@Override
	public ComponentState getViewSettings() {
		// A view with saving disabled gives null whatever the chain would return; with all
		// defaults the result is null either way.
		return isSaveEnabled() ? getComponentState() : null;
	}
}
