/*
 * Keeps one tour at a time in a static field and drives it step by step. Steps are registered by
 * index with an action, usually a call to one of the card methods, and next runs the action with
 * the next higher index. Each card is a small shell owned by the window, rebuilt on every step and
 * placed under its anchor control or in the window's middle. A WindowStateManager listener moves
 * the card when the window changes; close disposes the card, drops that listener and clears the
 * static instance.
 */
package t3.eldanex.gui.tour;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.state.WindowStateManager;

/**
 * The feature tour of the collection tab: numbered steps, each showing a card next to the control
 * it explains (or centred on the window), with Next and Close. The cards follow the window when it
 * is moved or resized.
 */
public final class FeatureTourGuide {

	private static FeatureTourGuide instance;

	private final Shell shell;

	/**
	 * Sorted by index, so next can find the following step with higherKey; gaps between indexes
	 * are allowed.
	 */
	private final Map<Integer, Runnable> actions = new TreeMap<>();

	private final Map<Integer, Control> anchors = new TreeMap<>();

	/**
	 * Kept in a field so that close can remove the same object from the WindowStateManager.
	 */
	private final Consumer<Boolean> windowListener = resized -> reposition();

	private Shell card;

	private Control anchor;

	/**
	 * -1 before the tour starts, so the first next runs the lowest index above -1.
	 */
	private int current = -1;

	private FeatureTourGuide(Shell shell) {
		this.shell = shell;
		WindowStateManager.getInstance().addListener(windowListener);
		// Disposing the window ends the tour and unregisters the listener.
		shell.addDisposeListener(e -> close());
	}

	/** Starts a new tour over the given window, closing a previous one. */
	public static synchronized FeatureTourGuide create(Shell shell) {
		// Closing the old tour disposes its card and, because it is still the instance, clears the
		// field before the new tour is stored.
		if (instance != null) {
			instance.close();
		}
		instance = new FeatureTourGuide(shell);
		return instance;
	}

	/** The current tour, or null before {@link #create}. */
	public static synchronized FeatureTourGuide getInstance() {
		return instance;
	}

	/** Sets what step {@code index} shows and the control it points at (null for none). */
	public void addStep(int index, Runnable action, Control target) {
		actions.put(index, action);
		// A null target drops any control set earlier for that index.
		if (target == null) {
			anchors.remove(index);
		} else {
			anchors.put(index, target);
		}
	}

	public void showIntro() {
		// showIntro sets step 0 itself, so next moves on to the lowest index above 0.
		current = 0;
		showCard(null, "Welcome to the collection tab",
				"Query a collection, look at the results and page through them. Four short steps show how.");
	}

	public void highlightQueryArea(Control control) {
		showCard(control, "Query", "Type a filter, projection and sort here, then run the query.");
	}

	public void highlightToolbar(Control control) {
		showCard(control, "Toolbar", "Run, refresh, save the query or lock the tab against changes.");
	}

	public void highlightResults(Control control) {
		showCard(control, "Results", "The documents the query returned.");
	}

	public void highlightFooter(Control control) {
		showCard(control, "Paging", "Which documents are shown, and buttons to move between pages.");
	}

	public void showOutro() {
		showCard(null, "That's it", "You can start querying now.");
	}

	/** Shows the step after the current one, or ends the tour after the last. */
	public void next() {
		// With steps 1, 2 and 4 and current at 2, higherKey gives 4; after 4 it gives null and the
		// tour closes.
		Integer following = ((TreeMap<Integer, Runnable>) actions).higherKey(current);
		if (following == null) {
			close();
			return;
		}
		current = following;
		actions.get(following).run();
	}

	/** Ends the tour. */
	public void close() {
		if (card != null && !card.isDisposed()) {
			card.dispose();
		}
		card = null;
		// Removing the listener stops reposition calls once the tour ends; a second close finds no
		// card and nothing to remove.
		WindowStateManager.getInstance().removeListener(windowListener);
		synchronized (FeatureTourGuide.class) {
			// Clears the shared instance only if it still points here, so closing an old tour does
			// not drop a newer one.
			if (instance == this) {
				instance = null;
			}
		}
	}

	private void showCard(Control target, String title, String text) {
		// Nothing is shown once the window is gone.
		if (shell.isDisposed()) {
			return;
		}
		// Only one card exists at a time; the previous one is disposed before the new one is
		// built.
		if (card != null && !card.isDisposed()) {
			card.dispose();
		}
		anchor = target;
		// As a child of the window, the card is disposed with it; ON_TOP keeps it above other
		// windows.
		card = new Shell(shell, SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
		card.setLayout(new GridLayout(2, false));
		Label heading = new Label(card, SWT.NONE);
		heading.setText(title);
		heading.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Label body = new Label(card, SWT.WRAP);
		body.setText(text);
		GridData bodyData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// The 280-pixel width hint makes the wrapped text break at that width instead of running
		// on one long line.
		bodyData.widthHint = 280;
		body.setLayoutData(bodyData);
		Button close = new Button(card, SWT.PUSH);
		close.setText("Close");
		close.addListener(SWT.Selection, e -> close());
		Button next = new Button(card, SWT.PUSH);
		// Worked out from current when the card is built, so the last step shows Done, and
		// pressing it calls next, which closes the tour.
		boolean last = ((TreeMap<Integer, Runnable>) actions).higherKey(current) == null;
		next.setText(last ? "Done" : "Next");
		next.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		next.addListener(SWT.Selection, e -> next());
		card.pack();
		// pack comes first, so the card's size is known when reposition places it.
		reposition();
		card.open();
	}

	private void reposition() {
		if (card == null || card.isDisposed() || shell.isDisposed()) {
			return;
		}
		Point size = card.getSize();
		Rectangle area;
		// A hidden or disposed anchor falls back to centring the card on the window.
		if (anchor != null && !anchor.isDisposed() && anchor.isVisible()) {
			Rectangle b = anchor.getBounds();
			// Bounds are relative to the parent, so the parent converts them to display
			// coordinates, which a shell's location uses.
			Point origin = anchor.getParent().toDisplay(b.x, b.y);
			// The card sits 4 pixels below the anchor, centred on it when narrower: for an anchor
			// 400 wide and a card 300 wide it moves 50 right, while a wider card starts at the
			// anchor's left edge.
			card.setLocation(origin.x + Math.max(0, (b.width - size.x) / 2), origin.y + b.height + 4);
			return;
		}
		area = shell.getBounds();
		// Centres the card on the window's outer bounds, which are already in display coordinates.
		card.setLocation(area.x + (area.width - size.x) / 2, area.y + (area.height - size.y) / 2);
	}
}
