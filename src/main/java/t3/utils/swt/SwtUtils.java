/*
 * Collects the program's SWT helpers, many of them offered under several names that forward to one
 * implementation. Nearly every helper first drops a null or disposed widget through
 * isNullOrDisposed, and the widget-bound run helpers check again on the UI thread. All posting
 * funnels into post and postSync: findUiDisplay locates the UI display without creating one and
 * caches it in uiDisplay, and while no display exists tasks wait in pendingTasks for a single
 * relay thread. Sizes given at 96 dpi go through scaleX and scaleY, using factors read once from
 * the display. Per-widget bookkeeping lives in widget, shell and display data.
 */
package t3.utils.swt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Scrollable;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

/**
 * Program-wide SWT helpers: disposal checks, running code on the UI thread, DPI scaling, small
 * widget factories (separators, help icons, text controls), border painting, colours, links and
 * tab folders.
 * <p>
 * Several callers use different names for the same helper (for example {@code isGone},
 * {@code isMissing} and {@code isNullOrDisposed}); each synonym delegates to one implementation.
 * Everything here is null-safe: a missing or disposed widget is skipped instead of failing.
 * The run helpers may be called from any thread and never create a display on a thread that is
 * not the UI thread.
 */
public final class SwtUtils {

	/** Pixel density that counts as 100%. */
	private static final double BASE_DPI = 96.0;

	/** Width, in pixels, that help and hint tooltips wrap at when the caller gives none. */
	private static final int DEFAULT_TOOLTIP_WIDTH = 300;

	/** Widget data key marking a link that already opens its targets. */
	private static final String LINK_OPENER_KEY = SwtUtils.class.getName() + ".linkOpener";

	/** Widget data key marking a sash that already forwards to a bound listener. */
	private static final String SASH_BOUND_KEY = SwtUtils.class.getName() + ".sashBound";

	/** Shell data key holding the id handed out by {@link #shellId(Shell)}. */
	private static final String SHELL_ID_KEY = SwtUtils.class.getName() + ".shellId";

	/** Display data key prefix of the small icons derived from the system images. */
	private static final String ICON_KEY = SwtUtils.class.getName() + ".icon.";

	/** Shell data key that {@code org.eclipse.swt.custom.BusyIndicator} sets while it runs. */
	private static final String BUSY_INDICATOR_KEY = "SWT BusyIndicator";

	/** Finds the href of the first anchor in link markup. */
	private static final Pattern HREF = Pattern.compile("<a\\s[^>]*href\\s*=\\s*\"([^\"]*)\"[^>]*>(.*?)</a>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** Finds the text of the first anchor in link markup. */
	private static final Pattern ANCHOR = Pattern.compile("<a(?:\\s[^>]*)?>(.*?)</a>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** The display of the UI thread, once known. */
	private static volatile Display uiDisplay;

	/** Horizontal and vertical scale factors, computed once on the UI thread. */
	private static volatile double[] scaleFactors;

	/** Tasks posted before any display existed; sent to the display as soon as one appears. */
	private static final List<Runnable> pendingTasks = new ArrayList<>();

	/** The thread waiting for a display to deliver {@link #pendingTasks}, or null. */
	private static Thread pendingRelay;

	/** Runs {@link #runInBackground(Display, Runnable)} work off the UI thread. */
	private static final ExecutorService background = Executors.newCachedThreadPool(runnable -> {
		// Daemon threads, so queued or running background work never keeps the JVM from exiting;
		// the cached pool creates threads on demand and reuses idle ones.
		Thread thread = new Thread(runnable, "UI background task");
		thread.setDaemon(true);
		return thread;
	});

	private SwtUtils() {
	}

	// ---------------------------------------------------------------------------------------
	// Disposal checks

	/**
	 * True when the widget is null or disposed. All the disposal checks below come down to this
	 * one.
	 */
	public static boolean isNullOrDisposed(Widget widget) {
		return widget == null || widget.isDisposed();
	}

	/**
	 * True when the object is null or a disposed widget, viewer control, resource or display.
	 * Objects of other kinds are only checked for null.
	 */
	public static boolean isNullOrDisposed(Object object) {
		if (object == null) {
			return true;
		}
		if (object instanceof Widget) {
			// The Widget overload above is only chosen for arguments typed as Widget at compile
			// time, so widgets passed as Object are checked here too.
			return ((Widget) object).isDisposed();
		}
		// A viewer counts as disposed when its control is null or disposed, so a viewer whose
		// control was never created also reports true.
		if (object instanceof Viewer) {
			return isNullOrDisposed(((Viewer) object).getControl());
		}
		if (object instanceof Resource) {
			return ((Resource) object).isDisposed();
		}
		if (object instanceof Display) {
			return ((Display) object).isDisposed();
		}
		// Any other kind of object, such as a model object, is never reported disposed once it is
		// non-null.
		return false;
	}

	/** Same as {@link #isNullOrDisposed(Widget)}: a null widget counts as disposed. */
	public static boolean isDisposed(Widget widget) {
		return isNullOrDisposed(widget);
	}

	/** Same as {@link #isNullOrDisposed(Object)}. */
	public static boolean isDisposed(Object object) {
		return isNullOrDisposed(object);
	}

	/** Same as {@link #isNullOrDisposed(Widget)}. */
	public static boolean isDisposedOrNull(Widget widget) {
		return isNullOrDisposed(widget);
	}

	/** Same as {@link #isNullOrDisposed(Object)}; a disposed widget counts as null. */
	public static boolean isNull(Object object) {
		return isNullOrDisposed(object);
	}

	/** Same as {@link #isNullOrDisposed(Widget)}. */
	public static boolean isGone(Widget widget) {
		return isNullOrDisposed(widget);
	}

	/** Same as {@link #isNullOrDisposed(Widget)}. */
	public static boolean isMissing(Widget widget) {
		return isNullOrDisposed(widget);
	}

	/** Same as {@link #isNullOrDisposed(Widget)}. */
	public static boolean isUnusable(Widget widget) {
		return isNullOrDisposed(widget);
	}

	/**
	 * True when the remembered widget can no longer be used (null or disposed). Drag targets call
	 * {@code !isValid(last)} to decide whether the last target can be restored.
	 */
	public static boolean isValid(Widget widget) {
		return isNullOrDisposed(widget);
	}

	/** Same as {@link #isNullOrDisposed(Object)}, for editors that may be widgets or viewers. */
	public static boolean isEditorDisposed(Object editor) {
		return isNullOrDisposed(editor);
	}

	/** True when the widget exists and is not disposed. */
	public static boolean isAlive(Widget widget) {
		return !isNullOrDisposed(widget);
	}

	/** Same as {@link #isAlive(Widget)}. */
	public static boolean isPresent(Widget widget) {
		return isAlive(widget);
	}

	/** Same as {@link #isAlive(Widget)}. */
	public static boolean isUsable(Widget widget) {
		return isAlive(widget);
	}

	/** True when any of the widgets is null or disposed. */
	public static boolean anyDisposed(Widget... widgets) {
		// A null array counts as disposed, while an empty array has nothing to fail and gives
		// false.
		if (widgets == null) {
			return true;
		}
		for (Widget widget : widgets) {
			if (isNullOrDisposed(widget)) {
				return true;
			}
		}
		return false;
	}

	/** Same as {@link #anyDisposed(Widget...)}. */
	public static boolean isAnyDisposed(Widget... widgets) {
		return anyDisposed(widgets);
	}

	/** True when any of the editors is null or disposed, see {@link #isNullOrDisposed(Object)}. */
	public static boolean anyEditorDisposed(Object[] editors) {
		// Same rule as anyDisposed: a null array is true, an empty one false.
		if (editors == null) {
			return true;
		}
		for (Object editor : editors) {
			if (isNullOrDisposed(editor)) {
				return true;
			}
		}
		return false;
	}

	/** True when the tree is null, disposed or has no items. */
	public static boolean isEmptyTree(Tree tree) {
		// The disposal check comes first, so getItemCount is never called on a disposed tree.
		return isNullOrDisposed(tree) || tree.getItemCount() == 0;
	}

	/**
	 * True when the control takes no room: null, disposed, hidden, or zero wide or high (as a
	 * side panel is when its split gives it no space).
	 */
	public static boolean isCollapsed(Control control) {
		// A hidden control counts as collapsed even when it still has a size from an earlier
		// layout.
		if (isNullOrDisposed(control) || !control.getVisible()) {
			return true;
		}
		Point size = control.getSize();
		// Either dimension at zero is enough, e.g. a panel of 0 by 400 pixels in a split.
		return size.x <= 0 || size.y <= 0;
	}

	/**
	 * True when the shell cannot take a message now: it is disposed, its display is gone, or a
	 * busy indicator is running on it. A null shell is not busy.
	 */
	public static boolean isShellBusy(Shell shell) {
		// A null shell has nothing to be busy with, so callers may go ahead; a disposed shell or
		// display, by contrast, counts as busy so nothing is shown on it.
		if (shell == null) {
			return false;
		}
		if (shell.isDisposed() || shell.getDisplay().isDisposed()) {
			return true;
		}
		return shell.getData(BUSY_INDICATOR_KEY) != null;
	}

	/** True when the control is null, disposed, or its shell is busy (see {@link #isShellBusy}). */
	public static boolean isBusy(Control control) {
		// The short-circuit keeps getShell from being called on a disposed control.
		return isNullOrDisposed(control) || isShellBusy(control.getShell());
	}

	/** True when the shell exists, is not disposed and is on screen. */
	public static boolean isShellReady(Shell shell) {
		return isAlive(shell) && shell.isVisible();
	}

	// ---------------------------------------------------------------------------------------
	// Keys

	/** True for a key code that types a character: no function, arrow or control key. */
	public static boolean isCharacterKey(int keyCode) {
		// SWT marks its special keys (arrows, function keys, keypad) with KEYCODE_BIT, and values
		// above Character.MAX_VALUE cannot be a char, so both are rejected before the character
		// checks.
		if (keyCode <= 0 || (keyCode & SWT.KEYCODE_BIT) != 0 || keyCode > Character.MAX_VALUE) {
			return false;
		}
		// Control characters such as backspace (8) or carriage return (13), and unassigned code
		// points, do not count as typing keys.
		return !Character.isISOControl(keyCode) && Character.isDefined(keyCode);
	}

	/** True for the keys that refresh a view: F5 and R (used together with a modifier). */
	public static boolean isRefreshKey(int keyCode) {
		// Accepts both cases of the letter; whether a modifier is held is left to the caller.
		return keyCode == SWT.F5 || keyCode == 'r' || keyCode == 'R';
	}

	// ---------------------------------------------------------------------------------------
	// Display and threads

	/**
	 * The display of the UI thread. On the UI thread this is the current display; elsewhere it is
	 * the display some thread already runs, found without creating one. Only when no display
	 * exists at all is the default display created, as {@link Display#getDefault()} does.
	 */
	public static Display getDisplay() {
		// Only when nothing is found does this fall back to Display.getDefault, which creates a
		// display on the calling thread when none exists, making that thread the UI thread.
		Display display = findUiDisplay();
		return display != null ? display : Display.getDefault();
	}

	/** The UI display if one exists, without ever creating one (safe off the UI thread); null otherwise. */
	public static Display findDisplay() {
		return findUiDisplay();
	}

	/** The UI display if one exists, without ever creating one; null otherwise. */
	private static Display findUiDisplay() {
		// The current thread's display wins and is remembered, so later calls from worker threads
		// find it in uiDisplay without scanning threads.
		Display current = Display.getCurrent();
		if (current != null && !current.isDisposed()) {
			uiDisplay = current;
			return current;
		}
		// The volatile field is read once into a local, so the disposed check and the return see
		// the same instance.
		Display known = uiDisplay;
		if (known != null && !known.isDisposed()) {
			return known;
		}
		// Climbing to the root thread group lets the scan see every thread, not just those of the
		// caller's group.
		ThreadGroup group = Thread.currentThread().getThreadGroup();
		while (group != null && group.getParent() != null) {
			group = group.getParent();
		}
		if (group == null) {
			return null;
		}
		// activeCount is only an estimate, so the array is made twice as large plus some slack;
		// enumerate silently leaves out threads that do not fit.
		Thread[] threads = new Thread[group.activeCount() * 2 + 8];
		int count = group.enumerate(threads, true);
		for (int i = 0; i < count; i++) {
			// Display.findDisplay looks up a display owned by a thread without creating one; the
			// first live one found is cached and returned.
			Display found = Display.findDisplay(threads[i]);
			if (found != null && !found.isDisposed()) {
				uiDisplay = found;
				return found;
			}
		}
		// No thread owns a live display yet; callers such as post then queue their task instead.
		return null;
	}

	/** The display a widget belongs to, or null when the widget is null or disposed. */
	private static Display displayOf(Widget widget) {
		if (isNullOrDisposed(widget)) {
			return null;
		}
		// The widget's display may itself be disposed, in which case callers get null and drop
		// their task.
		Display display = widget.getDisplay();
		return display.isDisposed() ? null : display;
	}

	/** The control of a viewer, or null. */
	private static Control controlOf(Viewer viewer) {
		// A null viewer gives a null control, which postFor then treats like a disposed widget and
		// drops the task.
		return viewer == null ? null : viewer.getControl();
	}

	/**
	 * Runs the task on the given display. With {@code now} set and the caller on that display's
	 * thread, it runs at once; otherwise it is posted with asyncExec. With no display at all it
	 * waits until one exists.
	 */
	private static void post(Display display, Runnable task, boolean now) {
		// A null task is ignored rather than posted, so every public run helper may pass null
		// through.
		if (task == null) {
			return;
		}
		// A null display means the UI display, whichever thread runs it.
		if (display == null) {
			display = findUiDisplay();
		}
		// No display exists anywhere yet: the task waits in pendingTasks until the relay thread
		// finds one.
		if (display == null) {
			enqueue(task);
			return;
		}
		// A display that is already disposed drops the task silently, without queuing it.
		if (display.isDisposed()) {
			return;
		}
		// Only with now set does the task run inline; with now false even a caller on the UI
		// thread has it queued behind the current event, so it runs after the calling listener
		// returns.
		if (now && display.getThread() == Thread.currentThread()) {
			task.run();
			return;
		}
		// If asyncExec is refused while the display is not disposed, the task goes to the queue
		// instead of being lost.
		if (!tryAsync(display, task)) {
			enqueue(task);
		}
	}

	/**
	 * Posts the task with asyncExec. False when the display cannot take it yet (it is still being
	 * created on the UI thread); a disposed display drops the task and counts as done.
	 */
	private static boolean tryAsync(Display display, Runnable task) {
		try {
			display.asyncExec(task);
			return true;
		}
		catch (RuntimeException e) {
			// A display disposed in the meantime drops the task but reports it as handled; any
			// other failure returns false so the caller queues the task.
			if (display.isDisposed()) {
				Logger.debug(e, "Display gone, task dropped");
				return true;
			}
			return false;
		}
	}

	/** Runs the task on the display and waits for it; at once when already on its thread. */
	private static void postSync(Display display, Runnable task) {
		if (task == null) {
			return;
		}
		if (display == null) {
			display = findUiDisplay();
		}
		// With no display at all the task is queued and this returns at once, so the caller does
		// not wait for it in that case.
		if (display == null) {
			enqueue(task);
			return;
		}
		if (display.isDisposed()) {
			return;
		}
		// On the display's own thread the task runs inline instead of going through syncExec.
		if (display.getThread() == Thread.currentThread()) {
			task.run();
			return;
		}
		try {
			display.syncExec(task);
		}
		catch (Exception e) {
			// Failures are swallowed only when the display went away during the call; any other
			// exception, including one from the task itself, reaches the caller.
			if (display.isDisposed()) {
				Logger.debug(e, "Display gone, task dropped");
			}
			else {
				throw e;
			}
		}
	}

	/** Runs the task for the widget if it is alive, and again checks it on the UI thread. */
	private static void postFor(Widget widget, Runnable task, boolean now) {
		// The display comes from the widget, so tasks for a widget always go to that widget's own
		// display.
		Display display = displayOf(widget);
		if (display == null || task == null) {
			return;
		}
		// The widget is checked again when the task runs, because it may be disposed between
		// posting and running.
		post(display, () -> {
			if (isAlive(widget)) {
				task.run();
			}
		}, now);
	}

	/** Keeps a task until a display exists, then hands it to that display. */
	private static synchronized void enqueue(Runnable task) {
		// Runs under the class lock shared with relayPendingTasks, so a task added while the relay
		// is finishing is either drained by it or starts a new relay.
		pendingTasks.add(task);
		// At most one relay thread exists at a time; the relay clears pendingRelay itself when it
		// stops.
		if (pendingRelay == null) {
			pendingRelay = new Thread(SwtUtils::relayPendingTasks, "UI task relay");
			// Daemon, so a relay still waiting for a display never keeps the JVM alive.
			pendingRelay.setDaemon(true);
			pendingRelay.start();
		}
	}

	private static void relayPendingTasks() {
		while (true) {
			// Looked up outside the lock, so enqueue is not blocked while findUiDisplay scans the
			// threads.
			Display display = findUiDisplay();
			if (display != null) {
				synchronized (SwtUtils.class) {
					// Tasks go out in the order they were queued; the first one the display
					// refuses stays at the head and is retried after the next sleep, so the order
					// holds.
					while (!pendingTasks.isEmpty() && tryAsync(display, pendingTasks.get(0))) {
						pendingTasks.remove(0);
					}
					// Clearing pendingRelay under the same lock as enqueue means any task queued
					// after this point starts a fresh relay.
					if (pendingTasks.isEmpty()) {
						pendingRelay = null;
						return;
					}
				}
			}
			try {
				// Polls every 100 ms until a display exists and accepts the queued tasks.
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				// On interrupt the flag is restored and the relay ends; tasks still queued wait
				// until the next enqueue starts another relay.
				Thread.currentThread().interrupt();
				synchronized (SwtUtils.class) {
					pendingRelay = null;
				}
				return;
			}
		}
	}

	/** Runs the task later on the UI thread. */
	public static void asyncExec(Runnable task) {
		post(null, task, false);
	}

	/** Runs the task later on the display, unless the display is disposed. */
	public static void asyncExec(Display display, Runnable task) {
		// A null display means the UI display; a disposed one drops the task here without queuing
		// it.
		if (display == null) {
			post(null, task, false);
		}
		else if (!display.isDisposed()) {
			post(display, task, false);
		}
	}

	/** Runs the task later on the UI thread, only if the widget is still alive then. */
	public static void asyncExec(Widget widget, Runnable task) {
		postFor(widget, task, false);
	}

	/** Runs the task later on the UI thread, only if the viewer's control is still alive then. */
	public static void asyncExec(Viewer viewer, Runnable task) {
		postFor(controlOf(viewer), task, false);
	}

	/** Same as {@link #asyncExec(Widget, Runnable)}. */
	public static void asyncExecIfAlive(Widget widget, Runnable task) {
		postFor(widget, task, false);
	}

	/** Same as {@link #asyncExec(Runnable)}. */
	public static void runAsync(Runnable task) {
		asyncExec(task);
	}

	/** Same as {@link #asyncExec(Widget, Runnable)}. */
	public static void runAsync(Widget widget, Runnable task) {
		postFor(widget, task, false);
	}

	/** Same as {@link #asyncExec(Viewer, Runnable)}. */
	public static void runAsync(Viewer viewer, Runnable task) {
		postFor(controlOf(viewer), task, false);
	}

	/** Same as {@link #asyncExec(Viewer, Runnable)}. */
	public static void runAsyncFor(Viewer viewer, Runnable task) {
		postFor(controlOf(viewer), task, false);
	}

	/** Same as {@link #asyncExec(Widget, Runnable)}. */
	public static void runAsyncFor(Widget widget, Runnable task) {
		postFor(widget, task, false);
	}

	/** Same as {@link #asyncExec(Widget, Runnable)}. */
	public static void runAsyncIfAlive(Widget widget, Runnable task) {
		postFor(widget, task, false);
	}

	/** Same as {@link #asyncExec(Runnable)}. */
	public static void runAsyncOnUi(Runnable task) {
		asyncExec(task);
	}

	/** Same as {@link #asyncExec(Runnable)}: always later, even on the UI thread. */
	public static void runLater(Runnable task) {
		asyncExec(task);
	}

	/** Same as {@link #asyncExec(Widget, Runnable)}: always later, even on the UI thread. */
	public static void runLater(Widget widget, Runnable task) {
		postFor(widget, task, false);
	}

	/** Runs the task later on the shell's display; the UI display when the shell is null. */
	public static void runLaterOnShell(Shell shell, Runnable task) {
		runForShell(shell, task, false);
	}

	/** Runs the task on the shell's display, at once when already on its thread. */
	public static void runOnShell(Shell shell, Runnable task) {
		runForShell(shell, task, true);
	}

	/** Same as {@link #runOnShell(Shell, Runnable)}. */
	public static void runOnShellDisplay(Shell shell, Runnable task) {
		runForShell(shell, task, true);
	}

	private static void runForShell(Shell shell, Runnable task, boolean now) {
		// Without a shell the task goes to the UI display, queued if there is none yet; a disposed
		// shell drops it, since displayOf then gives null.
		if (shell == null) {
			post(null, task, now);
			return;
		}
		Display display = displayOf(shell);
		if (display != null) {
			post(display, task, now);
		}
	}

	/** Runs the task on the UI thread: at once when already there, otherwise later. */
	public static void runOnUiThread(Runnable task) {
		post(null, task, true);
	}

	/** Runs the task on the display's thread: at once when already there, otherwise later. */
	public static void runOnUiThread(Display display, Runnable task) {
		// A null display is left to post to resolve; a disposed display drops the task here.
		if (display == null || !display.isDisposed()) {
			post(display, task, true);
		}
	}

	/** Runs the task on the UI thread if the widget is alive: at once when already there. */
	public static void runOnUiThread(Widget widget, Runnable task) {
		postFor(widget, task, true);
	}

	/** Same as {@link #runOnUiThread(Runnable)}. */
	public static void runInUiThread(Runnable task) {
		runOnUiThread(task);
	}

	/** Same as {@link #runOnUiThread(Widget, Runnable)}. */
	public static void runInUiThread(Widget widget, Runnable task) {
		postFor(widget, task, true);
	}

	/** Same as {@link #runOnUiThread(Runnable)}. */
	public static void runOnUi(Runnable task) {
		runOnUiThread(task);
	}

	/** Same as {@link #runOnUiThread(Runnable)}. */
	public static void runInUi(Runnable task) {
		runOnUiThread(task);
	}

	/** Same as {@link #runOnUiThread(Widget, Runnable)}. */
	public static void runInUi(Widget widget, Runnable task) {
		postFor(widget, task, true);
	}

	/** Same as {@link #runOnUiThread(Runnable)}. */
	public static void runUi(Runnable task) {
		runOnUiThread(task);
	}

	/** Same as {@link #runOnUiThread(Runnable)}. */
	public static void runOnDisplay(Runnable task) {
		runOnUiThread(task);
	}

	/** Same as {@link #runOnUiThread(Runnable)}. */
	public static void execute(Runnable task) {
		runOnUiThread(task);
	}

	/** Same as {@link #runOnUiThread(Display, Runnable)}. */
	public static void runInDisplay(Display display, Runnable task) {
		runOnUiThread(display, task);
	}

	/** Runs the task on the UI thread if the viewer's control is alive: at once when there. */
	public static void runInDisplay(Viewer viewer, Runnable task) {
		postFor(controlOf(viewer), task, true);
	}

	/** Same as {@link #runOnUiThread(Widget, Runnable)}. */
	public static void runIfAlive(Widget widget, Runnable task) {
		postFor(widget, task, true);
	}

	/** Same as {@link #runOnUiThread(Widget, Runnable)}. */
	public static void execIfNotDisposed(Widget widget, Runnable task) {
		postFor(widget, task, true);
	}

	/** Same as {@link #runOnUiThread(Widget, Runnable)}. */
	public static void runFor(Widget widget, Runnable task) {
		postFor(widget, task, true);
	}

	/**
	 * Runs the task after the current event, if the widget is still alive then; used after a
	 * tree item toggles so the row is refreshed in its new state.
	 */
	public static void runForWidget(Widget widget, Runnable task) {
		postFor(widget, task, false);
	}

	/** Runs the task later on the UI thread, only if the control is still alive then. */
	public static void runWhenAvailable(Control control, Runnable task) {
		postFor(control, task, false);
	}

	/** Runs the task on the UI thread and waits for it; at once when already there. */
	public static void runSync(Runnable task) {
		postSync(null, task);
	}

	/** Runs the task on the UI thread and waits for it, only if the widget is alive. */
	public static void runSync(Widget widget, Runnable task) {
		Display display = displayOf(widget);
		if (display == null || task == null) {
			return;
		}
		postSync(display, () -> {
			if (isAlive(widget)) {
				task.run();
			}
		});
	}

	/** Same as {@link #runSync(Runnable)}. */
	public static void runSyncOnUi(Runnable task) {
		runSync(task);
	}

	/** Same as {@link #runSync(Widget, Runnable)}. */
	public static void syncExec(Widget widget, Runnable task) {
		runSync(widget, task);
	}

	/**
	 * Runs the task on the UI thread (at once when already there) and logs any exception it
	 * throws instead of passing it on.
	 */
	public static void runSafely(Runnable task) {
		if (task != null) {
			// guarded wraps the task before posting, so its try block runs on the UI thread where
			// the task throws.
			post(null, guarded(task), true);
		}
	}

	/** Like {@link #runSafely(Runnable)}, only while the widget is alive. */
	public static void runSafely(Widget widget, Runnable task) {
		if (task != null) {
			postFor(widget, guarded(task), true);
		}
	}

	private static Runnable guarded(Runnable task) {
		return () -> {
			try {
				task.run();
			}
			catch (Exception e) {
				// Only Exception is caught: an Error still propagates to the event loop.
				Logger.error(e, "UI task failed");
			}
		};
	}

	/** Runs the task on a background thread; the display is the one results go back to. */
	public static void runInBackground(Display display, Runnable task) {
		if (task == null) {
			return;
		}
		// Remembering the display lets the task use the run helpers from the worker thread and
		// reach this display without a thread scan.
		if (display != null && !display.isDisposed()) {
			uiDisplay = display;
		}
		// Exceptions are logged inside the worker, so a failing task never goes unnoticed in the
		// executor.
		background.execute(() -> {
			try {
				task.run();
			}
			catch (Exception e) {
				Logger.error(e, "Background task failed");
			}
		});
	}

	/** Completes the future on the UI thread, so its dependent stages start there. */
	public static <T> void complete(CompletableFuture<T> future, T value) {
		if (future == null) {
			return;
		}
		// With no display the future completes on the calling thread at once, so dependent stages
		// are not held back waiting for one.
		if (findUiDisplay() == null) {
			future.complete(value);
		}
		else {
			// now is set: on the UI thread the future completes at once and dependent stages run
			// inline; from other threads the completion is posted.
			post(null, () -> future.complete(value), true);
		}
	}

	/** Completes the future with the error on the UI thread. */
	public static void completeExceptionally(CompletableFuture<?> future, Throwable error) {
		if (future == null) {
			return;
		}
		if (findUiDisplay() == null) {
			future.completeExceptionally(error);
		}
		else {
			post(null, () -> future.completeExceptionally(error), true);
		}
	}

	/**
	 * Runs the task once the control is ready: alive, visible and laid out with a size. A control
	 * that is ready now gets the task after the current event; otherwise it runs on the first
	 * resize, show or paint that finds the control ready.
	 */
	public static void runWhenReady(Control control, Runnable task) {
		if (isNullOrDisposed(control) || task == null) {
			return;
		}
		Display display = control.getDisplay();
		// The readiness check runs on the control's display thread, since size and visibility may
		// only be read there.
		post(display, () -> {
			if (isNullOrDisposed(control)) {
				return;
			}
			// A control that is ready when checked gets the task directly here, without waiting
			// for an event.
			if (isReady(control)) {
				task.run();
				return;
			}
			// One listener serves Resize, Show and Paint; whichever event first finds the control
			// ready runs the task and removes all three.
			Listener listener = new Listener() {
				private boolean done;

				@Override
				public void handleEvent(Event event) {
					if (done || isNullOrDisposed(control) || !isReady(control)) {
						return;
					}
					// done keeps the task to a single run even if this listener is entered again
					// before the removals below.
					done = true;
					control.removeListener(SWT.Resize, this);
					control.removeListener(SWT.Show, this);
					control.removeListener(SWT.Paint, this);
					// After the event, so the layout that made the control ready has finished.
					control.getDisplay().asyncExec(() -> {
						if (isAlive(control)) {
							task.run();
						}
					});
				}
			};
			// Paint also catches readiness reached through an ancestor being shown, which need not
			// send this control a Show of its own.
			control.addListener(SWT.Resize, listener);
			control.addListener(SWT.Show, listener);
			control.addListener(SWT.Paint, listener);
		}, true);
	}

	/** Same as {@link #runWhenReady(Control, Runnable)}. */
	public static void runForControl(Control control, Runnable task) {
		runWhenReady(control, task);
	}

	/**
	 * Uses isVisible, which is false while any ancestor is hidden, unlike getVisible; a width or
	 * height of 0 pixels counts as not ready.
	 */
	private static boolean isReady(Control control) {
		Point size = control.getSize();
		return control.isVisible() && size.x > 0 && size.y > 0;
	}

	/**
	 * Runs the task once the shell is on screen: after the current event when it already is,
	 * otherwise when it is first shown.
	 */
	public static void runWhenShown(Shell shell, Runnable task) {
		if (isNullOrDisposed(shell) || task == null) {
			return;
		}
		// Posted with now set: on the UI thread the visibility check runs at once, while the task
		// itself is deferred with asyncExec in both branches.
		post(shell.getDisplay(), () -> {
			if (isNullOrDisposed(shell)) {
				return;
			}
			if (shell.isVisible()) {
				// Even for a shell already on screen the task waits until the current event is
				// done.
				shell.getDisplay().asyncExec(() -> {
					if (isAlive(shell)) {
						task.run();
					}
				});
				return;
			}
			shell.addListener(SWT.Show, new Listener() {
				@Override
				public void handleEvent(Event event) {
					// Removed before running, so the task fires on the first Show only, not on
					// later showings.
					shell.removeListener(SWT.Show, this);
					shell.getDisplay().asyncExec(() -> {
						if (isAlive(shell)) {
							task.run();
						}
					});
				}
			});
		}, true);
	}

	// ---------------------------------------------------------------------------------------
	// Scaling

	/**
	 * The horizontal and vertical scale factors of the UI display, 1.0 at 96 dpi. Computed once
	 * on the UI thread; a caller on another thread waits briefly for it, or gets 1.0 when there is
	 * no display yet.
	 */
	private static double[] scaleFactors() {
		// Cached after the first successful computation; until then every call tries again.
		double[] factors = scaleFactors;
		if (factors != null) {
			return factors;
		}
		Display display = findUiDisplay();
		// With no display yet, 1.0 is returned without caching, so the real factors are picked up
		// once a display exists.
		if (display == null) {
			return new double[] { 1.0, 1.0 };
		}
		// getDPI may only be called on the display's thread, so only that thread computes the
		// factors directly.
		if (display.getThread() == Thread.currentThread()) {
			factors = computeScaleFactors(display);
			scaleFactors = factors;
			return factors;
		}
		CompletableFuture<double[]> result = new CompletableFuture<>();
		try {
			// From another thread the computation is posted and waited for at most two seconds,
			// e.g. while the UI thread is busy; on timeout the caller gets 1.0 and the cache stays
			// empty.
			display.asyncExec(() -> result.complete(computeScaleFactors(display)));
			factors = result.get(2, TimeUnit.SECONDS);
			scaleFactors = factors;
			return factors;
		}
		catch (Exception e) {
			Logger.debug(e, "Scale factors not available from this thread");
			return new double[] { 1.0, 1.0 };
		}
	}

	private static double[] computeScaleFactors(Display display) {
		if (display.isDisposed()) {
			return new double[] { 1.0, 1.0 };
		}
		Point dpi = display.getDPI();
		// A non-positive DPI reading falls back to 1.0; otherwise 144 dpi gives 144 / 96 = 1.5 and
		// 120 dpi gives 1.25.
		double x = dpi.x > 0 ? dpi.x / BASE_DPI : 1.0;
		double y = dpi.y > 0 ? dpi.y / BASE_DPI : 1.0;
		return new double[] { x, y };
	}

	/** The horizontal scale factor, 1.0 at 96 dpi. */
	public static double horizontalScale() {
		return scaleFactors()[0];
	}

	/** The vertical scale factor, 1.0 at 96 dpi. */
	public static double verticalScale() {
		return scaleFactors()[1];
	}

	/** Same as {@link #horizontalScale()}. */
	public static double getHorizontalScale() {
		return horizontalScale();
	}

	/** Same as {@link #verticalScale()}. */
	public static double getVerticalScale() {
		return verticalScale();
	}

	/** Same as {@link #horizontalScale()}. */
	public static double getDpiScaleX() {
		return horizontalScale();
	}

	/** Same as {@link #verticalScale()}. */
	public static double getDpiScaleY() {
		return verticalScale();
	}

	/** The horizontal scale as a percentage, 100 at 96 dpi. */
	public static int zoomPercent() {
		// A horizontal scale of 1.25 gives 125; the vertical factor is not consulted.
		return (int) Math.round(horizontalScale() * 100);
	}

	/** True when the display is scaled to 150% or more. */
	public static boolean isHighDpi() {
		// At 144 dpi (150%) this is true; at 120 dpi (125%) false.
		return zoomPercent() >= 150;
	}

	/** True when the display is scaled at all, in either direction. */
	public static boolean isScalingEnabled() {
		// Exact comparison works because an unscaled display yields exactly 96 / 96 = 1.0, the
		// same as the fallback.
		return horizontalScale() != 1.0 || verticalScale() != 1.0;
	}

	/** A horizontal size at 96 dpi converted to this display. */
	public static int scaleX(int x) {
		// Rounded, not truncated: 10 pixels at scale 1.25 is 12.5 and becomes 13.
		return (int) Math.round(x * horizontalScale());
	}

	/** A vertical size at 96 dpi converted to this display. */
	public static int scaleY(int y) {
		return (int) Math.round(y * verticalScale());
	}

	/** A horizontal size on this display converted back to 96 dpi. */
	public static int unscaleX(int x) {
		// The inverse of scaleX up to rounding: 13 / 1.25 = 10.4 gives back 10.
		return (int) Math.round(x / horizontalScale());
	}

	/** A vertical size on this display converted back to 96 dpi. */
	public static int unscaleY(int y) {
		return (int) Math.round(y / verticalScale());
	}

	/** Same as {@link #scaleX(int)}. */
	public static int scale(int size) {
		return scaleX(size);
	}

	/** Same as {@link #scaleX(int)}. */
	public static int scaleWidth(int width) {
		return scaleX(width);
	}

	/** Same as {@link #scaleY(int)}. */
	public static int scaleHeight(int height) {
		return scaleY(height);
	}

	/** Same as {@link #scaleY(int)}. */
	public static int scaleVertical(int height) {
		return scaleY(height);
	}

	/** Same as {@link #scaleX(int)}. */
	public static int scaledWidth(int width) {
		return scaleX(width);
	}

	/** Same as {@link #scaleY(int)}. */
	public static int scaledHeight(int height) {
		return scaleY(height);
	}

	/** Same as {@link #scaleX(int)}. */
	public static int convertWidth(int width) {
		return scaleX(width);
	}

	/** Same as {@link #scaleY(int)}. */
	public static int convertHeight(int height) {
		return scaleY(height);
	}

	// ---------------------------------------------------------------------------------------
	// Shells and monitors

	/** The top-level shell above the shell (the shell itself when it has no parent shell). */
	public static Shell getRootShell(Shell shell) {
		Shell root = shell;
		// Climbs while the parent is a shell, and stops at a disposed shell, returning it as it
		// is, so callers still check the result.
		while (root != null && !root.isDisposed() && root.getParent() instanceof Shell) {
			root = (Shell) root.getParent();
		}
		return root;
	}

	/**
	 * A key naming the monitor the shell is on, by its position and size, so sizes remembered for
	 * one monitor are not applied on another.
	 */
	public static String getMonitorKey(Shell shell) {
		Monitor monitor = null;
		// A live shell reports its own monitor; without one the primary monitor is used, but only
		// on the UI thread, where it may be read.
		if (isAlive(shell)) {
			monitor = shell.getMonitor();
		}
		else {
			Display display = findUiDisplay();
			if (display != null && display.getThread() == Thread.currentThread()) {
				monitor = display.getPrimaryMonitor();
			}
		}
		if (monitor == null) {
			// Empty text when no monitor can be read.
			return "";
		}
		Rectangle bounds = monitor.getBounds();
		// E.g. a 1920 by 1080 monitor at the origin gives "_1920x1080_0_0"; a second monitor to
		// its right starts at x 1920 and so gets a different key.
		return "_" + bounds.width + "x" + bounds.height + "_" + bounds.x + "_" + bounds.y;
	}

	/**
	 * A short id of the shell's window, used to keep per-window settings apart. The first window
	 * asked about (the main window) gets the empty id, later ones "-2", "-3" and so on; a shell
	 * keeps its id while it lives.
	 */
	public static String shellId(Shell shell) {
		// Ids belong to the top-level shell, so a dialog shares the id of the window it belongs
		// to.
		Shell root = getRootShell(shell);
		if (isNullOrDisposed(root)) {
			return "";
		}
		Object id = root.getData(SHELL_ID_KEY);
		if (id instanceof String) {
			return (String) id;
		}
		Display display = root.getDisplay();
		// The counter lives in the display's data, so numbering is per display.
		Object counter = display.getData(SHELL_ID_KEY);
		if (!(counter instanceof AtomicInteger)) {
			counter = new AtomicInteger();
			display.setData(SHELL_ID_KEY, counter);
		}
		int number = ((AtomicInteger) counter).incrementAndGet();
		// The first shell gets "", the second "-2", the third "-3"; there is no "-1", and numbers
		// of closed shells are not reused.
		String newId = number == 1 ? "" : "-" + number;
		// Stored on the root shell, so the id lives exactly as long as that window.
		root.setData(SHELL_ID_KEY, newId);
		return newId;
	}

	/**
	 * Centres the shell over its parent when it is first shown, kept inside the parent's monitor.
	 * Without a parent the shell is centred on its own monitor.
	 */
	public static void alignWithParent(Shell parent, Shell shell) {
		if (isNullOrDisposed(shell)) {
			return;
		}
		// Deferred to the first Show so the size the shell was given before opening is used; the
		// listener removes itself so later showings keep wherever the user moved the shell.
		shell.addListener(SWT.Show, new Listener() {
			@Override
			public void handleEvent(Event event) {
				shell.removeListener(SWT.Show, this);
				centerOn(parent, shell);
			}
		});
	}

	private static void centerOn(Shell parent, Shell shell) {
		if (isNullOrDisposed(shell)) {
			return;
		}
		// The parent's monitor is used while the parent lives; a hidden or minimised parent gives
		// no useful bounds, so the monitor's client area is the anchor then.
		Monitor monitor = isAlive(parent) ? parent.getMonitor() : shell.getMonitor();
		Rectangle area = monitor.getClientArea();
		Rectangle anchor = isAlive(parent) && parent.isVisible() && !parent.getMinimized() ? parent.getBounds() : area;
		Point size = shell.getSize();
		int x = anchor.x + (anchor.width - size.x) / 2;
		// Vertically the shell sits a little above centre: with an anchor at y 0 that is 900 high
		// and a shell 300 high, y = 450 - 200 = 250, putting its centre at 400.
		int y = anchor.y + (anchor.height / 2) - (size.y * 2 / 3);
		// Clamped so the shell stays inside the client area; a shell larger than the area is
		// pinned to the area's top-left corner.
		x = Math.max(area.x, Math.min(x, area.x + area.width - size.x));
		y = Math.max(area.y, Math.min(y, area.y + area.height - size.y));
		shell.setLocation(x, y);
	}

	/** Gives focus back to the shell after a dialog closed, if it is still on screen. */
	public static void restoreFocus(Shell shell) {
		if (!isShellReady(shell) || shell.getMinimized()) {
			return;
		}
		Display display = shell.getDisplay();
		// Activation is only requested when another shell is active.
		if (display.getActiveShell() != shell) {
			shell.setActive();
		}
		Control focus = display.getFocusControl();
		// Focus is set only when it lies outside this shell, so a control inside the shell keeps
		// its focus.
		if (focus == null || focus.getShell() != shell) {
			shell.setFocus();
		}
	}

	/**
	 * Brings the control to the front before a prompt about it: selects the tabs that hold it and
	 * activates its shell.
	 */
	public static void prepare(Control control) {
		if (isNullOrDisposed(control)) {
			return;
		}
		Control child = control;
		Composite parent = child.getParent();
		// Walks every ancestor, so nested folders (a tab inside a tab) are all switched along the
		// path leading to the control.
		while (parent != null) {
			if (parent instanceof CTabFolder) {
				CTabFolder folder = (CTabFolder) parent;
				for (CTabItem item : folder.getItems()) {
					// child is the ancestor one level down, i.e. the page that a tab of this
					// folder holds.
					if (item.getControl() == child && folder.getSelection() != item) {
						folder.setSelection(item);
					}
				}
			}
			else if (parent instanceof TabFolder) {
				TabFolder folder = (TabFolder) parent;
				for (TabItem item : folder.getItems()) {
					if (item.getControl() == child) {
						// A TabFolder is set even when the tab is already selected.
						folder.setSelection(item);
					}
				}
			}
			child = parent;
			parent = parent.getParent();
		}
		Shell shell = control.getShell();
		// A hidden shell is not activated; only its tabs are switched.
		if (shell.isVisible() && shell.getDisplay().getActiveShell() != shell) {
			shell.setActive();
		}
	}

	// ---------------------------------------------------------------------------------------
	// Enablement and text

	/**
	 * Enables or disables a menu item, tool item, control or scroll bar. Null and disposed widgets
	 * are skipped, and the state is only written when it changes.
	 */
	public static void setEnabled(Widget widget, boolean enabled) {
		if (isNullOrDisposed(widget)) {
			return;
		}
		// Items are tried first, then controls, then scroll bars and menus; any other widget type
		// is left alone.
		if (widget instanceof MenuItem) {
			MenuItem item = (MenuItem) widget;
			if (item.getEnabled() != enabled) {
				item.setEnabled(enabled);
			}
		}
		else if (widget instanceof ToolItem) {
			ToolItem item = (ToolItem) widget;
			if (item.getEnabled() != enabled) {
				item.setEnabled(enabled);
			}
		}
		else if (widget instanceof Control) {
			Control control = (Control) widget;
			if (control.getEnabled() != enabled) {
				control.setEnabled(enabled);
			}
		}
		else if (widget instanceof ScrollBar) {
			((ScrollBar) widget).setEnabled(enabled);
		}
		else if (widget instanceof Menu) {
			((Menu) widget).setEnabled(enabled);
		}
	}

	/** Same as {@link #setEnabled(Widget, boolean)}. */
	public static void setItemEnabled(Widget widget, boolean enabled) {
		setEnabled(widget, enabled);
	}

	/** Same as {@link #setEnabled(Widget, boolean)}. */
	public static void setMenuEnabled(Widget widget, boolean enabled) {
		setEnabled(widget, enabled);
	}

	/** True when the menu item, tool item or control exists and is enabled. */
	public static boolean isEnabled(Widget widget) {
		if (isNullOrDisposed(widget)) {
			return false;
		}
		if (widget instanceof MenuItem) {
			return ((MenuItem) widget).getEnabled();
		}
		if (widget instanceof ToolItem) {
			return ((ToolItem) widget).getEnabled();
		}
		if (widget instanceof Control) {
			return ((Control) widget).getEnabled();
		}
		if (widget instanceof Menu) {
			return ((Menu) widget).getEnabled();
		}
		// Widgets of other types have no enabled state here and count as enabled.
		return true;
	}

	/** Enables or disables every control inside the composite, at any depth, but not itself. */
	public static void setChildrenEnabled(Composite composite, boolean enabled) {
		if (isNullOrDisposed(composite)) {
			return;
		}
		// Children only, so the composite itself keeps its state; setEnabledRecursively would
		// include it.
		for (Control child : composite.getChildren()) {
			setEnabledRecursively(child, enabled);
		}
	}

	/** Enables or disables the control and every control inside it. */
	public static void setEnabledRecursively(Control control, boolean enabled) {
		if (isNullOrDisposed(control)) {
			return;
		}
		control.setEnabled(enabled);
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				setEnabledRecursively(child, enabled);
			}
		}
	}

	/**
	 * Sets the text of an item (menu, tool or tab item) or of a text-bearing control. Null and
	 * disposed widgets are skipped; a null text becomes empty.
	 */
	public static void setText(Widget widget, String text) {
		if (isNullOrDisposed(widget)) {
			return;
		}
		// Null becomes empty because the SWT setText methods reject null.
		String value = text == null ? "" : text;
		// Item comes first, covering menu, tool, tab and tree items alike; controls of types not
		// listed below are ignored.
		if (widget instanceof Item) {
			((Item) widget).setText(value);
		}
		else if (widget instanceof Label) {
			((Label) widget).setText(value);
		}
		else if (widget instanceof Button) {
			((Button) widget).setText(value);
		}
		else if (widget instanceof Link) {
			((Link) widget).setText(value);
		}
		else if (widget instanceof Text) {
			((Text) widget).setText(value);
		}
		else if (widget instanceof StyledText) {
			((StyledText) widget).setText(value);
		}
		else if (widget instanceof Combo) {
			((Combo) widget).setText(value);
		}
		else if (widget instanceof Shell) {
			((Shell) widget).setText(value);
		}
	}

	/** Same as {@link #setText(Widget, String)}. */
	public static void setItemText(Widget widget, String text) {
		setText(widget, text);
	}

	// ---------------------------------------------------------------------------------------
	// Colours and style

	/** Sets the control's background, skipping null and disposed controls. */
	public static void setBackground(Control control, Color color) {
		if (isAlive(control)) {
			control.setBackground(color);
		}
	}

	/** Sets the control's foreground, skipping null and disposed controls. */
	public static void setForeground(Control control, Color color) {
		if (isAlive(control)) {
			control.setForeground(color);
		}
	}

	/**
	 * Sets the background of the control and of everything inside it, except input fields (text,
	 * combo, spinner, table, tree, lists), which keep their own.
	 */
	public static void applyBackground(Control control, Color color) {
		if (isNullOrDisposed(control)) {
			return;
		}
		// The control passed in is always coloured, even an input field; only its children are
		// filtered.
		control.setBackground(color);
		// The children of an input field are never descended into.
		if (control instanceof Composite && !isInputControl(control)) {
			for (Control child : ((Composite) control).getChildren()) {
				if (!isInputControl(child)) {
					applyBackground(child, color);
				}
			}
		}
	}

	/** Gives the panel and its contents the background of the panel's parent. */
	public static void applyBackground(Control control) {
		if (isNullOrDisposed(control)) {
			return;
		}
		Composite parent = control.getParent();
		// Without a parent, as for a shell, the system widget background is used.
		Color color = parent != null ? parent.getBackground()
				: control.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		applyBackground(control, color);
	}

	/** Like {@link #applyBackground(Control, Color)}, for the foreground. */
	public static void applyForeground(Control control, Color color) {
		if (isNullOrDisposed(control)) {
			return;
		}
		control.setForeground(color);
		if (control instanceof Composite && !isInputControl(control)) {
			for (Control child : ((Composite) control).getChildren()) {
				if (!isInputControl(child)) {
					applyForeground(child, color);
				}
			}
		}
	}

	private static boolean isInputControl(Control control) {
		return control instanceof Text || control instanceof StyledText || control instanceof Combo
				|| control instanceof Spinner || control instanceof Table || control instanceof Tree
				|| control instanceof org.eclipse.swt.widgets.List;
	}

	/**
	 * Sets the background of every control inside the composite, at any depth, that is an
	 * instance of one of the given classes.
	 */
	public static void setChildrenBackground(Composite composite, Color color, Class<?>[] types) {
		if (isNullOrDisposed(composite) || types == null) {
			return;
		}
		for (Control child : composite.getChildren()) {
			for (Class<?> type : types) {
				// The first matching type is enough; a null entry in types is skipped.
				if (type != null && type.isInstance(child)) {
					child.setBackground(color);
					break;
				}
			}
			// Recursion does not depend on a match, so nested controls are reached through
			// composites of other types.
			if (child instanceof Composite) {
				setChildrenBackground((Composite) child, color, types);
			}
		}
	}

	/** Same as {@link #setChildrenBackground(Composite, Color, Class[])}. */
	public static void setBackgroundOfChildren(Composite composite, Color color, Class<?>[] types) {
		setChildrenBackground(composite, color, types);
	}

	/** Gives the control the background, foreground and font of its parent. */
	public static void adaptToParent(Control control) {
		if (isNullOrDisposed(control) || control.getParent() == null) {
			return;
		}
		Composite parent = control.getParent();
		// Copies the parent's values as they are now; later changes to the parent are not
		// followed.
		control.setBackground(parent.getBackground());
		control.setForeground(parent.getForeground());
		control.setFont(parent.getFont());
	}

	/**
	 * Gives the composite's current contents its background (input fields excepted) and lets
	 * controls added later inherit it.
	 */
	public static void applyDefaultStyle(Composite composite) {
		if (isNullOrDisposed(composite)) {
			return;
		}
		applyBackground(composite, composite.getBackground());
		// INHERIT_DEFAULT lets children without a background of their own draw with the
		// composite's, including children added later.
		composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
	}

	/**
	 * Runs the styling code now and again whenever the system settings (and with them the theme)
	 * change, for as long as the control lives.
	 */
	public static void applyThemed(Control control, Runnable styling) {
		if (isNullOrDisposed(control) || styling == null) {
			return;
		}
		// Runs once now, then again on every SWT.Settings event of the display.
		styling.run();
		Display display = control.getDisplay();
		Listener listener = event -> {
			if (isAlive(control)) {
				styling.run();
			}
		};
		display.addListener(SWT.Settings, listener);
		// The display outlives the control, so the listener is removed on dispose; otherwise it
		// would keep the control and the styling code reachable.
		control.addDisposeListener(event -> {
			if (!display.isDisposed()) {
				display.removeListener(SWT.Settings, listener);
			}
		});
	}

	/** Makes the tool bar blend into its parent: same background, foreground and font. */
	public static void styleToolBar(ToolBar toolBar) {
		adaptToParent(toolBar);
	}

	/** Lets the button bar created in the composite inherit the composite's background. */
	public static void styleButtonBar(Composite composite) {
		if (isAlive(composite)) {
			// Sets only the inheritance mode; buttons added later then draw with the composite's
			// background.
			composite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
	}

	/**
	 * Spaces the tool bar's items by the given width, see
	 * {@link #adjustToolBar(ToolBar, int, boolean)}.
	 */
	public static void setToolBarStyle(ToolBar toolBar, int spacing) {
		// No trailing gap: only the spaces between items are adjusted.
		adjustToolBar(toolBar, spacing, false);
	}

	/**
	 * Puts a blank gap of the given width (at 96 dpi) between every two neighbouring items of the
	 * tool bar, reusing existing separators; with {@code trailing} set a gap also follows the last
	 * item. Safe to call again after items are added.
	 */
	public static void adjustToolBar(ToolBar toolBar, int spacing, boolean trailing) {
		if (isNullOrDisposed(toolBar)) {
			return;
		}
		// spacing stays unscaled for createSeparator, which scales it itself; width is for
		// separators already in the bar.
		int width = scaleX(spacing);
		int index = 0;
		// getItemCount is read on every pass because inserting a separator grows the bar; the
		// inserted item is visited next and gets the width again.
		while (index < toolBar.getItemCount()) {
			ToolItem item = toolBar.getItem(index);
			boolean separator = (item.getStyle() & SWT.SEPARATOR) != 0;
			// Example: [A, B] becomes [A, gap, B], and with trailing [A, gap, B, gap]; a second
			// call finds the gaps and only resizes them.
			boolean last = index == toolBar.getItemCount() - 1;
			if (separator) {
				item.setWidth(width);
			}
			else if (!last) {
				ToolItem next = toolBar.getItem(index + 1);
				if ((next.getStyle() & SWT.SEPARATOR) == 0) {
					createSeparator(toolBar, spacing, false, index + 1);
				}
			}
			else if (trailing) {
				createSeparator(toolBar, spacing, false, index + 1);
			}
			index++;
		}
		// pack fits the bar to its new items; the parent then lays out only this bar.
		toolBar.pack();
		if (toolBar.getParent() != null) {
			toolBar.getParent().layout(new Control[] { toolBar });
		}
	}

	/** Gives the label a bold title font and starts it empty. */
	public static void initLabel(Label label) {
		if (isNullOrDisposed(label)) {
			return;
		}
		// The bold font comes from the JFace font registry, which owns it, so it is not disposed
		// here.
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		label.setText("");
	}

	/** The colour as "red,green,blue", the format {@link StringConverter} reads back. */
	public static String rgbToString(RGB rgb) {
		// Null gives an empty string rather than failing.
		return rgb == null ? "" : StringConverter.asString(rgb);
	}

	/** The SWT colour as a JavaFX colour; null becomes black. */
	public static javafx.scene.paint.Color toFxColor(Color color) {
		if (color == null || color.isDisposed()) {
			return javafx.scene.paint.Color.BLACK;
		}
		// SWT alpha runs from 0 to 255 and JavaFX opacity from 0 to 1, so 255 becomes 1.0 and 128
		// about 0.5.
		return javafx.scene.paint.Color.rgb(color.getRed(), color.getGreen(), color.getBlue(),
				color.getAlpha() / 255.0);
	}

	/** A scrolled pane of JavaFX charts in the parent, at least {@code minWidth} wide. */
	public static t3.utils.gui.fx.widgets.ChartPane createChartPane(Composite parent, boolean vScroll, boolean hScroll,
			double minWidth) {
		return new t3.utils.gui.fx.widgets.ChartPane(parent, vScroll, hScroll, minWidth);
	}

	// ---------------------------------------------------------------------------------------
	// Borders

	/** Draws a one-pixel border on all sides of the control, in the default border colour. */
	public static void drawBorder(GC gc, Control control) {
		// A null colour makes the full overload fall back to the system's normal shadow colour.
		drawBorder(gc, control, null, true, true, true, true);
	}

	/** Draws a one-pixel border on all sides of the control. */
	public static void drawBorder(GC gc, Control control, Color color) {
		drawBorder(gc, control, color, true, true, true, true);
	}

	/**
	 * Draws one-pixel lines along the chosen edges of the control, inside its client area. A null
	 * colour uses the default border colour.
	 */
	public static void drawBorder(GC gc, Control control, Color color, boolean top, boolean bottom,
			boolean left, boolean right) {
		if (gc == null || gc.isDisposed() || isNullOrDisposed(control)) {
			return;
		}
		Rectangle area;
		// A Scrollable reports the area inside its trim and scroll bars; other controls use their
		// full size from the origin.
		if (control instanceof Scrollable) {
			area = ((Scrollable) control).getClientArea();
		}
		else {
			Point size = control.getSize();
			area = new Rectangle(0, 0, size.x, size.y);
		}
		// Nothing is drawn for an empty area, whose lines would otherwise end before they start.
		if (area.width <= 0 || area.height <= 0) {
			return;
		}
		// The gc usually belongs to a paint event shared with other drawing, so its colour and
		// line width are restored at the end.
		Color previous = gc.getForeground();
		int previousWidth = gc.getLineWidth();
		gc.setForeground(color != null && !color.isDisposed() ? color : defaultBorderColor(control.getDisplay()));
		gc.setLineWidth(1);
		int x1 = area.x;
		int y1 = area.y;
		// The last pixel is at width - 1: for an area 100 wide at x 0 the right edge is drawn at x
		// 99.
		int x2 = area.x + area.width - 1;
		int y2 = area.y + area.height - 1;
		if (top) {
			gc.drawLine(x1, y1, x2, y1);
		}
		if (bottom) {
			gc.drawLine(x1, y2, x2, y2);
		}
		if (left) {
			gc.drawLine(x1, y1, x1, y2);
		}
		if (right) {
			gc.drawLine(x2, y1, x2, y2);
		}
		gc.setLineWidth(previousWidth);
		gc.setForeground(previous);
	}

	/** Same as {@link #drawBorder(GC, Control, Color, boolean, boolean, boolean, boolean)}. */
	public static void drawBorders(GC gc, Control control, Color color, boolean top, boolean bottom,
			boolean left, boolean right) {
		drawBorder(gc, control, color, top, bottom, left, right);
	}

	/** Draws the chosen edges in the default border colour. */
	public static void drawBorders(GC gc, Control control, boolean top, boolean bottom, boolean left,
			boolean right) {
		drawBorder(gc, control, null, top, bottom, left, right);
	}

	/** Same as {@link #drawBorders(GC, Control, boolean, boolean, boolean, boolean)}. */
	public static void drawRowBorder(GC gc, Control control, boolean top, boolean bottom, boolean left,
			boolean right) {
		drawBorder(gc, control, null, top, bottom, left, right);
	}

	/** Same as {@link #drawBorders(GC, Control, boolean, boolean, boolean, boolean)}. */
	public static void paintBorder(GC gc, Control control, boolean top, boolean bottom, boolean left,
			boolean right) {
		drawBorder(gc, control, null, top, bottom, left, right);
	}

	/** Same as {@link #drawBorder(GC, Control, Color, boolean, boolean, boolean, boolean)}. */
	public static void paintBorder(GC gc, Control control, Color color, boolean top, boolean bottom,
			boolean left, boolean right) {
		drawBorder(gc, control, color, top, bottom, left, right);
	}

	/** Same as {@link #drawBorders(GC, Control, boolean, boolean, boolean, boolean)}. */
	public static void paintBorders(GC gc, Control control, boolean top, boolean bottom, boolean left,
			boolean right) {
		drawBorder(gc, control, null, top, bottom, left, right);
	}

	/** Same as {@link #drawBorders(GC, Control, boolean, boolean, boolean, boolean)}. */
	public static void paintFrame(GC gc, Control control, boolean top, boolean bottom, boolean left,
			boolean right) {
		drawBorder(gc, control, null, top, bottom, left, right);
	}

	private static Color defaultBorderColor(Display display) {
		// A system colour is owned by the display, so it is never disposed here.
		return display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
	}

	// ---------------------------------------------------------------------------------------
	// Separators and spacers

	/** Grid data for a control that spans a full row of its parent's grid, or null. */
	private static GridData rowData(Composite parent, int verticalAlignment, boolean grabVertical) {
		// Only a GridLayout parent gets data; with other layouts the control is left without
		// layout data.
		if (!(parent.getLayout() instanceof GridLayout)) {
			return null;
		}
		GridData data = new GridData(SWT.FILL, verticalAlignment, true, grabVertical);
		// Spans all columns so the control takes a whole row; max(1, ...) guards a grid with 0
		// columns.
		data.horizontalSpan = Math.max(1, ((GridLayout) parent.getLayout()).numColumns);
		return data;
	}

	/** Adds a horizontal line across the whole row of the composite's grid and returns it. */
	public static Label addSeparator(Composite parent) {
		if (isNullOrDisposed(parent)) {
			return null;
		}
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		// Centred vertically without grabbing height, so the line's row stays as low as the line.
		GridData data = rowData(parent, SWT.CENTER, false);
		if (data != null) {
			separator.setLayoutData(data);
		}
		return separator;
	}

	/** Same as {@link #addSeparator(Composite)}. */
	public static Label createSeparator(Composite parent) {
		return addSeparator(parent);
	}

	/** Same as {@link #addSeparator(Composite)}: divides a header from the content below it. */
	public static Label addDivider(Composite parent) {
		return addSeparator(parent);
	}

	/** Same as {@link #addSeparator(Composite)}: divides a header from the content below it. */
	public static Label attachTo(Composite parent) {
		return addSeparator(parent);
	}

	/** Same as {@link #addSeparator(Composite)}: divides a header from the content below it. */
	public static Label applyDefaults(Composite parent) {
		return addSeparator(parent);
	}

	/** Same as {@link #addSeparator(Composite)}: divides a header bar from the content below it. */
	public static Label configureLayout(Composite parent) {
		return addSeparator(parent);
	}

	/** Adds a vertical line in the next cell of the composite's grid, as high as the row. */
	public static Label addVerticalSeparator(Composite parent) {
		if (isNullOrDisposed(parent)) {
			return null;
		}
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL);
		if (parent.getLayout() instanceof GridLayout) {
			// Fills the row's height but stays narrow in its own cell.
			separator.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, true));
		}
		return separator;
	}

	/** Adds a separator item at the end of the tool bar. */
	public static ToolItem addSeparator(ToolBar toolBar) {
		if (isNullOrDisposed(toolBar)) {
			return null;
		}
		return new ToolItem(toolBar, SWT.SEPARATOR);
	}

	/** Adds a separator item of the given width (at 96 dpi) at the end of the tool bar. */
	public static ToolItem addSeparator(ToolBar toolBar, int width) {
		ToolItem item = addSeparator(toolBar);
		if (item != null) {
			// The width is given at 96 dpi and scaled here, e.g. 8 becomes 12 at 150%.
			item.setWidth(scaleX(width));
		}
		return item;
	}

	/** Same as {@link #addSeparator(ToolBar, int)}. */
	public static ToolItem createSeparator(ToolBar toolBar, int width) {
		return addSeparator(toolBar, width);
	}

	/** Same as {@link #createSeparator(ToolBar, int, boolean)}. */
	public static ToolItem addSeparator(ToolBar toolBar, int width, boolean line) {
		return createSeparator(toolBar, width, line);
	}

	/**
	 * Adds a separator item of the given width (at 96 dpi) whose control is either a vertical line
	 * or, without {@code line}, a blank gap. The control is returned by the item's getControl, so
	 * callers can attach menus to it.
	 */
	public static ToolItem createSeparator(ToolBar toolBar, int width, boolean line) {
		if (isNullOrDisposed(toolBar)) {
			return null;
		}
		// Appends by inserting at the current item count.
		return createSeparator(toolBar, width, line, toolBar.getItemCount());
	}

	private static ToolItem createSeparator(ToolBar toolBar, int width, boolean line, int index) {
		// Inserted at the given index, so adjustToolBar can put gaps between existing items.
		ToolItem item = new ToolItem(toolBar, SWT.SEPARATOR, index);
		// A Label as the item's control makes the gap a real widget callers can attach menus to;
		// SEPARATOR with VERTICAL draws a line, NONE stays blank.
		Label control = new Label(toolBar, line ? SWT.SEPARATOR | SWT.VERTICAL : SWT.NONE);
		// Takes the bar's background so a blank gap does not show as a differently coloured block.
		control.setBackground(toolBar.getBackground());
		item.setWidth(scaleX(width));
		item.setControl(control);
		// The label's parent is the tool bar, not the item, so it is disposed explicitly with the
		// item; otherwise it would stay until the bar itself is disposed.
		item.addDisposeListener(event -> {
			if (!control.isDisposed()) {
				control.dispose();
			}
		});
		return item;
	}

	/** Adds a blank gap of the given width (at 96 dpi) at the end of the tool bar. */
	public static ToolItem addSpacer(ToolBar toolBar, int width) {
		return createSeparator(toolBar, width, false);
	}

	/** Adds an empty row to the composite's grid, as a vertical gap. */
	public static Label addSpacer(Composite parent) {
		if (isNullOrDisposed(parent)) {
			return null;
		}
		Label spacer = new Label(parent, SWT.NONE);
		GridData data = rowData(parent, SWT.FILL, false);
		if (data != null) {
			// 8 pixels at 96 dpi, scaled for this display.
			data.heightHint = scaleY(8);
			spacer.setLayoutData(data);
		}
		return spacer;
	}

	/** Adds an empty control with the given layout data, as a gap. */
	public static Label addSpacer(Composite parent, Object layoutData) {
		if (isNullOrDisposed(parent)) {
			return null;
		}
		Label spacer = new Label(parent, SWT.NONE);
		// Null layout data leaves the label with none.
		if (layoutData != null) {
			spacer.setLayoutData(layoutData);
		}
		return spacer;
	}

	/**
	 * The tool bar's items from the given index on, as they are now, so they can be disposed
	 * together later.
	 */
	public static List<Widget> findChildren(ToolBar toolBar, int fromIndex) {
		List<Widget> children = new ArrayList<>();
		if (isNullOrDisposed(toolBar)) {
			return children;
		}
		ToolItem[] items = toolBar.getItems();
		// A negative index starts at 0; an index past the end gives an empty list.
		for (int i = Math.max(0, fromIndex); i < items.length; i++) {
			children.add(items[i]);
		}
		return children;
	}

	// ---------------------------------------------------------------------------------------
	// Help, info and warning icons

	/**
	 * A small copy of one of the display's system images (SWT.ICON_INFORMATION and the like),
	 * made once per display and disposed with it. Null when the system has no such image.
	 */
	private static Image smallIcon(Display display, int systemIcon) {
		// One cached image per system icon constant and display, kept in the display's data.
		String key = ICON_KEY + systemIcon;
		Object cached = display.getData(key);
		// A cached image that was disposed is replaced by a new copy.
		if (cached instanceof Image && !((Image) cached).isDisposed()) {
			return (Image) cached;
		}
		// getSystemImage returns images owned by the display, so only the scaled copy is ever
		// disposed here.
		Image system = display.getSystemImage(systemIcon);
		if (system == null) {
			return null;
		}
		// Scaled to 16 by 16 so every icon has the same small size whatever the size of the system
		// image.
		ImageData data = system.getImageData().scaledTo(16, 16);
		Image icon = new Image(display, data);
		display.setData(key, icon);
		// disposeExec frees the copy when the display is disposed, since nothing else owns it.
		display.disposeExec(() -> {
			if (!icon.isDisposed()) {
				icon.dispose();
			}
		});
		return icon;
	}

	/**
	 * Breaks the text into lines no wider than the given pixel width, keeping the caller's own
	 * line breaks. Uses the average character width of the display's font.
	 */
	private static String wrapText(Display display, String text, int width) {
		if (text == null || text.isEmpty()) {
			return "";
		}
		// A width of 0 or less falls back to the default of 300 pixels; either way the width is at
		// 96 dpi and scaled.
		int pixels = width > 0 ? scaleX(width) : scaleX(DEFAULT_TOOLTIP_WIDTH);
		// 7 pixels per character is assumed when the font cannot be measured, i.e. off the
		// display's thread, where no GC is created.
		double charWidth = 7;
		if (display != null && display.getThread() == Thread.currentThread()) {
			GC gc = new GC(display);
			try {
				gc.setFont(display.getSystemFont());
				charWidth = Math.max(1, gc.getFontMetrics().getAverageCharacterWidth());
			}
			finally {
				gc.dispose();
			}
		}
		// E.g. 300 pixels at scale 1.0 and 7 pixels per character allow 300 / 7, i.e. 42
		// characters per line; never fewer than 20.
		int maxChars = Math.max(20, (int) (pixels / charWidth));
		StringBuilder result = new StringBuilder();
		// The -1 limit keeps trailing empty lines, so the caller's line breaks come through
		// unchanged.
		String[] paragraphs = text.split("\n", -1);
		for (int p = 0; p < paragraphs.length; p++) {
			if (p > 0) {
				result.append('\n');
			}
			int lineLength = 0;
			// Words longer than a line are not broken and stand on a line of their own; a run of
			// spaces gives empty words, each adding a single space.
			for (String word : paragraphs[p].split(" ")) {
				if (lineLength > 0 && lineLength + 1 + word.length() > maxChars) {
					result.append('\n');
					lineLength = 0;
				}
				else if (lineLength > 0) {
					result.append(' ');
					lineLength++;
				}
				result.append(word);
				lineLength += word.length();
			}
		}
		return result.toString();
	}

	/** Adds an item with the small system icon and a tooltip wrapped at the width. */
	private static ToolItem addIconItem(ToolBar toolBar, int systemIcon, String text, int width) {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		Image icon = smallIcon(toolBar.getDisplay(), systemIcon);
		if (icon != null) {
			item.setImage(icon);
		}
		else {
			// Without a system image the item shows a text mark instead: "!" for warnings, "?" for
			// help and "i" otherwise.
			item.setText(systemIcon == SWT.ICON_WARNING ? "!" : systemIcon == SWT.ICON_QUESTION ? "?" : "i");
		}
		item.setToolTipText(wrapText(toolBar.getDisplay(), text, width));
		return item;
	}

	/** A flat tool bar in the next grid cell holding one icon item with the tooltip. */
	private static ToolBar createIconToolBar(Composite parent, int systemIcon, String text, int width) {
		if (isNullOrDisposed(parent)) {
			return null;
		}
		ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
		if (parent.getLayout() instanceof GridLayout) {
			// Takes only the room the icon needs, at the start of its cell and centred vertically.
			toolBar.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		}
		// Matches the parent's background so the flat bar blends in.
		toolBar.setBackground(parent.getBackground());
		addIconItem(toolBar, systemIcon, text, width);
		return toolBar;
	}

	/** A help icon whose tooltip shows the text wrapped at the width (pixels at 96 dpi). */
	public static ToolBar createHelpToolBar(Composite parent, String text, int width) {
		return createIconToolBar(parent, SWT.ICON_QUESTION, text, width);
	}

	/** An information icon whose tooltip shows the text wrapped at the width. */
	public static ToolBar createInfoToolBar(Composite parent, String text, int width) {
		return createIconToolBar(parent, SWT.ICON_INFORMATION, text, width);
	}

	/** A warning icon whose tooltip shows the text wrapped at the width. */
	public static ToolBar createWarningToolBar(Composite parent, String text, int width) {
		return createIconToolBar(parent, SWT.ICON_WARNING, text, width);
	}

	/** Same as {@link #createHelpToolBar(Composite, String, int)}. */
	public static ToolBar addHelpTooltip(Composite parent, String text, int width) {
		return createHelpToolBar(parent, text, width);
	}

	/** Same as {@link #createHelpToolBar(Composite, String, int)}. */
	public static ToolBar setHelpText(Composite parent, String text, int width) {
		return createHelpToolBar(parent, text, width);
	}

	/** A help icon with the text as tooltip, in the next cell of the composite's grid. */
	public static ToolBar addHelp(Composite parent, String text) {
		return createHelpToolBar(parent, text, DEFAULT_TOOLTIP_WIDTH);
	}

	/** Same as {@link #addHelp(Composite, String)}; returned so the caller can hide it. */
	public static Control createHintLabel(Composite parent, String text) {
		return addHelp(parent, text);
	}

	/** Adds an information item with the tooltip to the tool bar. */
	public static ToolItem createInfoItem(ToolBar toolBar, String text, int width) {
		if (isNullOrDisposed(toolBar)) {
			return null;
		}
		return addIconItem(toolBar, SWT.ICON_INFORMATION, text, width);
	}

	/** Same as {@link #createInfoItem(ToolBar, String, int)}. */
	public static ToolItem addInfoTooltip(ToolBar toolBar, String text, int width) {
		return createInfoItem(toolBar, text, width);
	}

	/**
	 * Shows the text, wrapped at the width, as the tooltip of the tool bar's items; a tool bar
	 * without items gets a help item for it.
	 */
	public static void setHoverText(ToolBar toolBar, String text, int width) {
		if (isNullOrDisposed(toolBar)) {
			return;
		}
		// An empty bar gets a question icon carrying the text, so there is something to hover
		// over.
		if (toolBar.getItemCount() == 0) {
			addIconItem(toolBar, SWT.ICON_QUESTION, text, width);
			return;
		}
		// Wrapped once and shared by all items.
		String wrapped = wrapText(toolBar.getDisplay(), text, width);
		for (ToolItem item : toolBar.getItems()) {
			item.setToolTipText(wrapped);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Controls

	/**
	 * A wrapping text control that fills the width of the composite's grid: a Link, whose
	 * anchors open in the browser, when {@code link} is set, otherwise a Label.
	 */
	public static Control createTextControl(Composite parent, boolean link) {
		if (isNullOrDisposed(parent)) {
			return null;
		}
		Control control;
		if (link) {
			// SWT.WRAP lets the text break across lines once the layout limits its width.
			Link linkControl = new Link(parent, SWT.WRAP);
			makeLinkClickable(linkControl);
			control = linkControl;
		}
		else {
			control = new Label(parent, SWT.WRAP);
		}
		if (parent.getLayout() instanceof GridLayout) {
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// A modest preferred width, so long texts wrap instead of widening the page.
			data.widthHint = scaleX(200);
			control.setLayoutData(data);
		}
		return control;
	}

	/** Same as {@link #createTextControl(Composite, boolean)}. */
	public static Control createWrappingText(Composite parent, boolean link) {
		return createTextControl(parent, link);
	}

	/** Same as {@link #createTextControl(Composite, boolean)}. */
	public static Control createLabel(Composite parent, boolean link) {
		return createTextControl(parent, link);
	}

	/** A plain label with the given layout data. */
	public static Label createLabel(Composite parent, Object layoutData) {
		if (isNullOrDisposed(parent)) {
			return null;
		}
		Label label = new Label(parent, SWT.NONE);
		if (layoutData != null) {
			label.setLayoutData(layoutData);
		}
		return label;
	}

	/** A check box. */
	public static Button createCheckbox(Composite parent) {
		if (isNullOrDisposed(parent)) {
			return null;
		}
		return new Button(parent, SWT.CHECK);
	}

	/**
	 * A composite with a grid of the given columns (no margins) that fills its row, with a
	 * one-pixel border along each chosen edge.
	 */
	public static Composite createComposite(Composite parent, int columns, boolean top, boolean bottom,
			boolean left, boolean right) {
		if (isNullOrDisposed(parent)) {
			return null;
		}
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(Math.max(1, columns), false);
		// A one-pixel margin on the bordered axes keeps children off the lines the paint listener
		// draws; marginHeight covers top and bottom together, so a top border alone also leaves a
		// gap at the bottom.
		layout.marginWidth = (left || right) ? 1 : 0;
		layout.marginHeight = (top || bottom) ? 1 : 0;
		composite.setLayout(layout);
		if (parent.getLayout() instanceof GridLayout) {
			composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		if (top || bottom || left || right) {
			// The border is redrawn on every paint of the composite, in the default border colour.
			composite.addPaintListener(event -> drawBorder(event.gc, composite, null, top, bottom, left, right));
		}
		return composite;
	}

	/** Sets the control's layout data, skipping null and disposed controls. */
	public static void setLayoutData(Control control, Object layoutData) {
		if (isAlive(control)) {
			control.setLayoutData(layoutData);
		}
	}

	/**
	 * Indents the composite's current children by the given amounts (at 96 dpi); children added
	 * afterwards keep their own layout.
	 */
	public static void setSpacing(Composite composite, Point spacing) {
		if (isNullOrDisposed(composite) || spacing == null) {
			return;
		}
		for (Control child : composite.getChildren()) {
			Object data = child.getLayoutData();
			// A child without layout data gets fresh GridData, but only in a grid; children with
			// other kinds of data are left alone.
			if (data == null && composite.getLayout() instanceof GridLayout) {
				data = new GridData();
				child.setLayoutData(data);
			}
			// The indents replace any earlier indent rather than adding to it.
			if (data instanceof GridData) {
				((GridData) data).horizontalIndent = scaleX(spacing.x);
				((GridData) data).verticalIndent = scaleY(spacing.y);
			}
		}
	}

	/** Selects the range of the styled text and scrolls it into view; out-of-range parts are cut. */
	public static void selectRange(int start, int length, StyledText text) {
		if (isNullOrDisposed(text)) {
			return;
		}
		int charCount = text.getCharCount();
		// Clamping example: with 10 characters, start 8 and length 5 select 8 to 10, two
		// characters; a negative start becomes 0 and a negative length selects nothing.
		int from = Math.max(0, Math.min(start, charCount));
		int to = Math.max(from, Math.min(from + Math.max(0, length), charCount));
		text.setSelectionRange(from, to - from);
		text.showSelection();
	}

	/** The sort direction that follows: up, then down, then none, then up again. */
	public static int nextSortState(int direction) {
		// Any value other than UP or DOWN counts as none, so an unknown direction starts the cycle
		// again at UP.
		switch (toSwt(direction)) {
		case SWT.UP:
			return SWT.DOWN;
		case SWT.DOWN:
			return SWT.NONE;
		default:
			return SWT.UP;
		}
	}

	/** The sort direction as one of SWT.UP, SWT.DOWN or SWT.NONE. */
	public static int toSwt(int direction) {
		if (direction == SWT.UP || direction == SWT.DOWN) {
			return direction;
		}
		return SWT.NONE;
	}

	/**
	 * A cell label provider for a viewer column: styled providers are drawn with their styles,
	 * cell label providers are used as they are, and plain label providers are adapted.
	 */
	public static CellLabelProvider wrapLabelProvider(IBaseLabelProvider provider) {
		// Styled providers are checked first, so one that is also a cell label provider still gets
		// styled drawing.
		if (provider instanceof IStyledLabelProvider) {
			return new DelegatingStyledCellLabelProvider((IStyledLabelProvider) provider);
		}
		if (provider instanceof CellLabelProvider) {
			return (CellLabelProvider) provider;
		}
		if (provider instanceof ILabelProvider) {
			return new LabelProviderColumn((ILabelProvider) provider);
		}
		// A null provider or an unknown kind fails here at once rather than later in the viewer.
		throw new IllegalArgumentException("Unsupported label provider: " + provider);
	}

	/** Same as {@link #wrapLabelProvider(IBaseLabelProvider)}. */
	public static CellLabelProvider wrap(IBaseLabelProvider provider) {
		return wrapLabelProvider(provider);
	}

	/** Adapts a plain label provider, with its colours and fonts, to a column. */
	private static final class LabelProviderColumn extends ColumnLabelProvider {

		/**
		 * Owned by this adapter: disposing the column also disposes the delegate.
		 */
		private final ILabelProvider delegate;

		LabelProviderColumn(ILabelProvider delegate) {
			this.delegate = delegate;
		}

		@Override
		public String getText(Object element) {
			return delegate.getText(element);
		}

		@Override
		public Image getImage(Object element) {
			return delegate.getImage(element);
		}

		@Override
		public Color getForeground(Object element) {
			// Colours and fonts are asked of the delegate only when it implements the matching
			// provider interface; otherwise null keeps the viewer's default.
			return delegate instanceof IColorProvider ? ((IColorProvider) delegate).getForeground(element) : null;
		}

		@Override
		public Color getBackground(Object element) {
			return delegate instanceof IColorProvider ? ((IColorProvider) delegate).getBackground(element) : null;
		}

		@Override
		public Font getFont(Object element) {
			return delegate instanceof IFontProvider ? ((IFontProvider) delegate).getFont(element) : null;
		}

		@Override
		public void dispose() {
			// The delegate is disposed before the base class releases its own state.
			delegate.dispose();
			super.dispose();
		}
	}

	// ---------------------------------------------------------------------------------------
	// Layout

	/** Lays the composite out again, down to its deepest children, and then its parent. */
	public static void refreshLayout(Composite composite) {
		if (isNullOrDisposed(composite)) {
			return;
		}
		// layout(true, true) lays out every descendant with fresh sizes; the parent then lays out
		// only this composite, so a changed size is taken up around it.
		composite.layout(true, true);
		Composite parent = composite.getParent();
		if (parent != null) {
			parent.layout(new Control[] { composite });
		}
	}

	/** Same as {@link #refreshLayout(Composite)}. */
	public static void relayout(Composite composite) {
		refreshLayout(composite);
	}

	/**
	 * Holds back layouts of the composite while it is being filled; they resume, with one full
	 * layout, once the current event is done.
	 */
	public static void suspendLayout(Composite composite) {
		// A composite that is already deferred is left to whoever deferred it, so no second resume
		// is posted.
		if (isNullOrDisposed(composite) || composite.isLayoutDeferred()) {
			return;
		}
		composite.setLayoutDeferred(true);
		// The asyncExec runs after the current event, so everything added in the meantime is laid
		// out in one pass.
		composite.getDisplay().asyncExec(() -> {
			if (isAlive(composite)) {
				composite.setLayoutDeferred(false);
				composite.layout(true, true);
			}
		});
	}

	/**
	 * Makes the composite as high as its contents need at its current width (for wrapping text),
	 * then lays its parent out again.
	 */
	public static void fitToContents(Composite composite) {
		if (isNullOrDisposed(composite)) {
			return;
		}
		int width = composite.getSize().x;
		// Before its first layout the composite is 0 wide, so the parent's client width is used;
		// with neither, the height is computed for an unconstrained width.
		if (width <= 0 && composite.getParent() != null) {
			width = composite.getParent().getClientArea().width;
		}
		Point size = composite.computeSize(width > 0 ? width : SWT.DEFAULT, SWT.DEFAULT, true);
		Object data = composite.getLayoutData();
		// Only GridData carries the height; other layout data leaves the size to the layout.
		if (data instanceof GridData) {
			((GridData) data).minimumHeight = size.y;
		}
		composite.layout(true, true);
		if (composite.getParent() != null) {
			composite.getParent().layout(true, true);
		}
	}

	/**
	 * Lets a wrapping link take the width its parent offers instead of its one-line width, so
	 * long text wraps.
	 */
	public static void fitToText(Link link) {
		if (isNullOrDisposed(link)) {
			return;
		}
		// The one-line width is the upper bound and the parent's width is used when narrower: 800
		// preferred with 500 available gives a hint of 500, and the text wraps.
		Point preferred = link.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int available = link.getParent() != null ? link.getParent().getClientArea().width : 0;
		if (available <= 0) {
			// Before the parent has a size, 400 pixels at 96 dpi is assumed.
			available = scaleX(400);
		}
		Object data = link.getLayoutData();
		if (data instanceof GridData) {
			((GridData) data).widthHint = Math.min(preferred.x, available);
		}
		if (link.getParent() != null) {
			link.getParent().layout(new Control[] { link });
		}
	}

	/** Gives the control its preferred size for its current content and lays its parent out. */
	public static void resizeToFit(Control control) {
		if (isNullOrDisposed(control)) {
			return;
		}
		// true flushes cached sizes, so changed content is measured afresh.
		Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Object data = control.getLayoutData();
		if (data instanceof GridData) {
			((GridData) data).widthHint = size.x;
			((GridData) data).heightHint = SWT.DEFAULT;
		}
		// setSize applies the size at once; the parent's layout then uses the width hint, and the
		// cleared height hint lets the height follow the content.
		control.setSize(size);
		if (control.getParent() != null) {
			control.getParent().layout(new Control[] { control });
		}
	}

	// ---------------------------------------------------------------------------------------
	// Menus

	/** Disposes the pop-up menu together with the control it belongs to. */
	public static void registerMenu(Control control, Menu menu) {
		if (isNullOrDisposed(control) || isNullOrDisposed(menu)) {
			return;
		}
		// A pop-up menu belongs to the shell rather than to the control, so without this it would
		// outlive the control.
		control.addDisposeListener(event -> {
			if (!menu.isDisposed()) {
				menu.dispose();
			}
		});
	}

	/** Same as {@link #registerMenu(Control, Menu)}: the drop-down menu lives as long as the control. */
	public static void attachMenu(Control control, Menu menu) {
		registerMenu(control, menu);
	}

	/** Opens the pop-up menu at the mouse pointer. */
	public static void showMenu(Menu menu) {
		if (isNullOrDisposed(menu)) {
			return;
		}
		// The cursor location is in display coordinates, which is what setLocation expects for a
		// pop-up menu.
		Point cursor = menu.getDisplay().getCursorLocation();
		menu.setLocation(cursor);
		menu.setVisible(true);
	}

	/**
	 * Opens the drop-down menu below the tool item; the menu is disposed together with the item.
	 */
	public static void setMenu(ToolItem item, Menu menu) {
		if (isNullOrDisposed(item) || isNullOrDisposed(menu)) {
			return;
		}
		item.addDisposeListener(event -> {
			if (!menu.isDisposed()) {
				menu.dispose();
			}
		});
		// Item bounds are relative to the tool bar, so the item's lower-left corner is converted
		// to display coordinates and the menu opens right under the item.
		Rectangle bounds = item.getBounds();
		Point location = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
		menu.setLocation(location);
		menu.setVisible(true);
	}

	// ---------------------------------------------------------------------------------------
	// Links

	/**
	 * Makes the link's anchors open their targets (web pages, mail addresses) with the system's
	 * program for them. The href is used, or the anchor text when there is none. Calling this
	 * again on the same link adds nothing.
	 */
	public static void makeLinkClickable(Link link) {
		// The data flag stops a second call from adding another listener, which would open every
		// target twice.
		if (isNullOrDisposed(link) || link.getData(LINK_OPENER_KEY) != null) {
			return;
		}
		link.setData(LINK_OPENER_KEY, Boolean.TRUE);
		// On a Link selection, event.text holds the anchor's href, or the anchor's text when it
		// has none.
		link.addListener(SWT.Selection, event -> launch(event.text));
	}

	/** Same as {@link #makeLinkClickable(Link)}. */
	public static void enableBrowserLinks(Link link) {
		makeLinkClickable(link);
	}

	/** Same as {@link #makeLinkClickable(Link)}. */
	public static void enableLinks(Link link) {
		makeLinkClickable(link);
	}

	/** Same as {@link #makeLinkClickable(Link)}. */
	public static void attachLinkOpener(Link link) {
		makeLinkClickable(link);
	}

	/** Same as {@link #makeLinkClickable(Link)}. */
	public static void configureLink(Link link) {
		makeLinkClickable(link);
	}

	/** Gives the link's anchors the system hyperlink colour and makes them open their targets. */
	public static void makeLinkStyled(Link link) {
		if (isNullOrDisposed(link)) {
			return;
		}
		// Only the anchors are recoloured; plain text keeps the link's foreground.
		link.setLinkForeground(link.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND));
		makeLinkClickable(link);
	}

	/** Opens the target of the link's first anchor, or its anchor text when it has no href. */
	public static void openLink(Link link) {
		if (isNullOrDisposed(link)) {
			return;
		}
		String text = link.getText();
		// The href pattern takes the first anchor that has an href; only when no anchor has one is
		// the first anchor's text opened. Both need a closing anchor tag.
		Matcher href = HREF.matcher(text);
		if (href.find()) {
			launch(href.group(1));
			return;
		}
		Matcher anchor = ANCHOR.matcher(text);
		if (anchor.find()) {
			launch(anchor.group(1));
		}
	}

	private static void launch(String target) {
		if (target == null || target.isBlank()) {
			return;
		}
		String value = target.trim();
		// Text with an '@' after its first character and no ':' or '/' is taken for a mail address
		// and gets the mailto: scheme; anything else is passed on as it is.
		if (value.indexOf('@') > 0 && !value.contains(":") && !value.contains("/")) {
			value = "mailto:" + value;
		}
		// Program.launch returns false when the system has no program for the value; this is only
		// logged, not shown to the user.
		if (!Program.launch(value)) {
			Logger.warn("No program opens {}", value);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Tab folders

	/** A tab folder filling the composite's grid cell. */
	public static ShellTabFolder createTabFolder(Composite parent) {
		if (isNullOrDisposed(parent)) {
			return null;
		}
		ShellTabFolder folder = new ShellTabFolder(parent, SWT.BORDER | SWT.FLAT);
		if (parent.getLayout() instanceof GridLayout) {
			// Fills and grabs both directions, so the folder takes all room its cell offers.
			folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		return folder;
	}

	/** Adds a tab at the end of the folder. */
	public static CTabItem createTabItem(CTabFolder folder, int style) {
		if (isNullOrDisposed(folder)) {
			return null;
		}
		return new CTabItem(folder, style);
	}

	/** Adds a tab at the index; an index out of range adds it at the end. */
	public static CTabItem createTabItem(CTabFolder folder, int style, int index) {
		if (isNullOrDisposed(folder)) {
			return null;
		}
		// An index equal to getItemCount is valid and appends; anything beyond it, or negative,
		// appends as well instead of throwing.
		if (index < 0 || index > folder.getItemCount()) {
			return new CTabItem(folder, style);
		}
		return new CTabItem(folder, style, index);
	}

	/** Same as {@link #createTabItem(CTabFolder, int)}. */
	public static CTabItem addTab(CTabFolder folder, int style) {
		return createTabItem(folder, style);
	}

	/** Same as {@link #createTabItem(CTabFolder, int)}. */
	public static CTabItem newTabItem(CTabFolder folder, int style) {
		return createTabItem(folder, style);
	}

	/**
	 * The tab showing the control: the tab of the nearest tab folder above it whose control is the
	 * control or one of its ancestors. Null when there is none.
	 */
	public static CTabItem findTabItem(Control control) {
		if (isNullOrDisposed(control)) {
			return null;
		}
		Control child = control;
		Composite parent = child.getParent();
		while (parent != null) {
			// Only CTabFolders count, a TabFolder on the way is passed over; since child is the
			// page right below this folder, the innermost tab holding the control is found first.
			if (parent instanceof CTabFolder) {
				for (CTabItem item : ((CTabFolder) parent).getItems()) {
					if (item.getControl() == child) {
						return item;
					}
				}
			}
			child = parent;
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * Stops page traversal (Ctrl+Page Up/Down) from switching the tabs of the folder, so the
	 * enclosing view can use those keys.
	 */
	public static void disableTraversal(Control folder) {
		if (isNullOrDisposed(folder)) {
			return;
		}
		folder.addTraverseListener(event -> {
			// doit false cancels the traversal and TRAVERSE_NONE marks it as none, so the key
			// reaches the enclosing view as an ordinary key event.
			if (event.detail == SWT.TRAVERSE_PAGE_NEXT || event.detail == SWT.TRAVERSE_PAGE_PREVIOUS) {
				event.doit = false;
				event.detail = SWT.TRAVERSE_NONE;
			}
		});
	}

	/**
	 * A tab page whose content is built by the factory the first time the page is shown. The
	 * returned composite is the page; the factory receives it as parent.
	 */
	public static Composite createLazy(Composite folder, Function<Composite, ? extends Control> factory) {
		if (isNullOrDisposed(folder)) {
			return null;
		}
		Composite page = new Composite(folder, SWT.NONE);
		page.setLayout(new FillLayout());
		// A one-element array, so the lambdas below can change the flag.
		boolean[] built = { false };
		Runnable build = () -> {
			// Builds at most once, and only while the page itself is visible; a null factory
			// leaves the page empty.
			if (!built[0] && isAlive(page) && page.getVisible() && factory != null) {
				built[0] = true;
				// The returned control is not kept: it is already a child of the page, which lays
				// it out next.
				factory.apply(page);
				page.layout(true, true);
			}
		};
		// Show is handled after the event, once the folder has finished switching pages; a Resize
		// builds at once.
		page.addListener(SWT.Show, event -> page.getDisplay().asyncExec(build));
		page.addListener(SWT.Resize, event -> build.run());
		// A page that is already the selected one gets no Show event.
		page.getDisplay().asyncExec(build);
		return page;
	}

	// ---------------------------------------------------------------------------------------
	// Sashes

	/**
	 * Forwards every move of the split's sashes to the listener, including sashes the split
	 * creates later. The key names the split in the shell's window, see {@link #shellId(Shell)}.
	 */
	public static void bindSashListener(Shell shell, String key, Composite split, Listener listener) {
		if (isNullOrDisposed(split) || listener == null) {
			return;
		}
		// The split is tagged with the key plus the window's id, e.g. key "tree" in the second
		// window gives "tree-2".
		split.setData(SASH_BOUND_KEY, (key == null ? "" : key) + shellId(shell));
		Runnable bind = () -> {
			if (isNullOrDisposed(split)) {
				return;
			}
			for (Control child : split.getChildren()) {
				// Each sash is marked once, so repeated binds never attach the listener to it
				// twice.
				if (child instanceof Sash && child.getData(SASH_BOUND_KEY) == null) {
					child.setData(SASH_BOUND_KEY, Boolean.TRUE);
					child.addListener(SWT.Selection, listener);
				}
			}
		};
		bind.run();
		// Sashes are created when the split lays out its children.
		split.addListener(SWT.Resize, event -> split.getDisplay().asyncExec(bind));
	}

	// ---------------------------------------------------------------------------------------
	// Dialogs

	/** Shows the document as indented JSON in a read-only dialog. */
	public static void showDocument(Shell shell, Document document) {
		// Relaxed mode writes numbers as plain JSON numbers rather than typed wrappers; a null
		// document shows an empty dialog.
		String json = document == null ? "" : document.toJson(JsonWriterSettings.builder()
				.indent(true)
				.outputMode(JsonMode.RELAXED)
				.build());
		showTextDialog(shell, json);
	}

	/** Shows the text in a read-only, monospaced dialog the user can copy from. */
	public static void showTextDialog(Shell shell, String text) {
		new TextDialog(shell, text == null ? "" : text).open();
	}

	/** A resizable dialog with a read-only text area and an OK button. */
	private static final class TextDialog extends Dialog {

		private final String text;

		TextDialog(Shell parent, String text) {
			super(parent);
			this.text = text;
			// RESIZE and MAX are added to the default dialog style so long texts can be given more
			// room.
			setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Details");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			Text textArea = new Text(area, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
			// A fixed-width font keeps the indentation of JSON and similar text aligned.
			textArea.setFont(JFaceResources.getTextFont());
			textArea.setText(text);
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			// 600 by 400 pixels at 96 dpi is the starting size; the text area takes any extra room
			// when the dialog is resized.
			data.widthHint = scaleX(600);
			data.heightHint = scaleY(400);
			textArea.setLayoutData(data);
			return area;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// Only an OK button, made the default button so Enter closes the dialog.
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		}
	}
}
