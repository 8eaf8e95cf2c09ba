/*
 * Callers change volatile flags at once and queue all widget work through ui(). ui() runs it
 * directly on the UI thread, queues it with asyncExec from other threads, and drops it once the
 * shell is disposed. open() builds the shell lazily, and every display method calls it first, so
 * whichever of setStatus, beginTask, beginSubTask, log or endTask comes first creates the window.
 * running decides what Cancel and closing the window do: while it is true they cancel, afterwards
 * they only close. Disposing the shell, by any route, runs the finish callback.
 */
package app.utils.connman;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The connect progress dialog: a title, a status line, a busy bar, a log of the steps and a
 * Cancel button. It opens on the first status or task and may be driven from any thread (every
 * change is passed to the UI thread). When the work ends well it closes by itself, unless it was
 * made to keep the result on screen (a test connection); a failure is always kept on screen with
 * its message until the user closes it. The finish callback runs when it closes.
 */
public class ProgressDialog implements ProgressMonitor, ConnectionProgress {

	private final Shell parent;
	private final boolean keepResult;
	/**
	 * Copy-on-write, so callbacks can be added from any thread while cancel iterates over them.
	 */
	final List<CancelCallback> cancelCallbacks = new CopyOnWriteArrayList<>();
	/**
	 * True from the start of the work until endTask or cancel.
	 */
	volatile boolean running;
	private volatile boolean cancelled;
	private volatile boolean cancelable = true;
	private volatile Runnable finishCallback;
	private volatile String title = "Connecting";
	/**
	 * Widgets are created in open() and touched only in runs passed through ui().
	 */
	private Shell shell;
	private Label statusLabel;
	private ProgressBar bar;
	private Text log;
	private Button button;
	private volatile org.eclipse.swt.graphics.Image image;

	public ProgressDialog(Shell parent) {
		this(parent, false);
	}

	/**
	 * @param keepResult whether the dialog stays open after a successful end to show the result
	 */
	public ProgressDialog(Shell parent, boolean keepResult) {
		this.parent = parent;
		this.keepResult = keepResult;
	}

	// ---------------------------------------------------------------- setup

	/** The window's icon; not disposed by the dialog. */
	public void setImage(org.eclipse.swt.graphics.Image image) {
		this.image = image;
	}

	/** Runs when the user cancels. */
	public void addCancelCallback(CancelCallback callback) {
		cancelCallbacks.add(callback);
	}

	/** Same as {@link #addCancelCallback(CancelCallback)}. */
	public void setCancelCallback(CancelCallback callback) {
		addCancelCallback(callback);
	}

	/** Same as {@link #addCancelCallback(CancelCallback)}. */
	public void onCancel(CancelCallback callback) {
		addCancelCallback(callback);
	}

	/** Runs once, when the dialog closes. */
	public void setFinishCallback(Runnable callback) {
		this.finishCallback = callback;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		// The button is changed only while running. Before open() it does not exist, and open()
		// then takes cancelable from the field.
		ui(() -> {
			if (button != null && !button.isDisposed() && running) {
				button.setEnabled(cancelable);
			}
		});
	}

	/** Opens the dialog with a title and a status line. */
	public void start(String title, String status) {
		setStatus(title, status);
	}

	/** Same as {@link #start(String, String)}; null keeps the current text. */
	public void init(String title, String status) {
		setStatus(title, status);
	}

	/** Sets the title (e.g. "Testing connection") and the status (e.g. the connection name). */
	public void setStatus(String title, String status) {
		// A null title keeps the previous one. The field is read when the queued run executes, so
		// the latest title wins.
		if (title != null) {
			this.title = title;
		}
		// Set before queueing, so isRunning is true even before the window appears.
		running = true;
		ui(() -> {
			open();
			shell.setText(this.title);
			if (status != null) {
				statusLabel.setText(status);
			}
		});
	}

	@Override
	public void setMessage(String message) {
		setStatus(null, message);
	}

	// ---------------------------------------------------------------- ProgressMonitor

	@Override
	public void beginTask(String task) {
		running = true;
		ui(() -> {
			open();
			statusLabel.setText(task);
			append(task + "...");
		});
	}

	@Override
	public void beginSubTask(String task) {
		ui(() -> {
			open();
			append("  " + task);
		});
	}

	@Override
	public void endTask(String task, boolean success, boolean warning) {
		// Success without keepResult closes at once, and success with it shows "Connected
		// successfully". A failure that is not a cancel is logged and shows "Failed", while a
		// cancelled end adds nothing. A window that stays open gets an enabled Close button, even
		// if cancelling was disabled.
		running = false;
		ui(() -> {
			open();
			bar.setVisible(false);
			if (success) {
				append(task + ": done" + (warning ? " (with warnings)" : ""));
				statusLabel.setText(keepResult ? "Connected successfully" : task);
				if (!keepResult) {
					close();
					return;
				}
			} else if (!cancelled) {
				append(task + ": failed");
				statusLabel.setText("Failed");
			}
			button.setText("Close");
			button.setEnabled(true);
		});
	}

	@Override
	public void log(String message) {
		ui(() -> {
			open();
			append(message);
		});
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	// ---------------------------------------------------------------- state

	public boolean isRunning() {
		return running;
	}

	/** Cancels: runs the cancel callbacks and closes. */
	public void cancel() {
		// Set first, so work polling isCancelled sees it before the callbacks run on the calling
		// thread and the close is queued.
		cancelled = true;
		for (CancelCallback c : cancelCallbacks) {
			c.run();
		}
		running = false;
		ui(this::close);
	}

	@Override
	public void close() {
		// May be called from any thread; if the window was never opened it does nothing.
		ui(() -> {
			if (shell != null && !shell.isDisposed()) {
				shell.dispose();
			}
		});
	}

	// ---------------------------------------------------------------- widgets

	private void open() {
		// The window is built once. After disposal shell stays set, so later calls do not rebuild
		// it, and ui() drops their runs anyway.
		if (shell != null) {
			return;
		}
		shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.RESIZE);
		shell.setText(title);
		if (image != null && !image.isDisposed()) {
			shell.setImage(image);
		}
		shell.setLayout(new GridLayout(1, false));
		statusLabel = new Label(shell, SWT.WRAP);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		bar = new ProgressBar(shell, SWT.INDETERMINATE | SWT.HORIZONTAL);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		log = new Text(shell, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		GridData logData = new GridData(SWT.FILL, SWT.FILL, true, true);
		logData.heightHint = 120;
		logData.widthHint = 420;
		log.setLayoutData(logData);
		button = new Button(shell, SWT.PUSH);
		button.setText("Cancel");
		button.setEnabled(cancelable);
		button.setLayoutData(new GridData(SWT.END, SWT.BOTTOM, false, false));
		button.addListener(SWT.Selection, e -> {
			if (running) {
				// While running, a click passes through CancelSelectionListener with a null event
				// and marks the dialog cancelled; after the end it only closes.
				new CancelSelectionListener(this).widgetSelected(null);
				cancelled = true;
			}
			close();
		});
		shell.addListener(SWT.Close, e -> {
			// Closing from the title bar while running cancels, which also runs the cancel
			// callbacks.
			if (running) {
				cancel();
			}
		});
		shell.addDisposeListener(e -> {
			// Taken and cleared before it runs, so a second dispose cannot run it again.
			Runnable finish = finishCallback;
			finishCallback = null;
			if (finish != null) {
				finish.run();
			}
		});
		shell.pack();
		if (parent != null && !parent.isDisposed()) {
			var p = parent.getBounds();
			var s = shell.getSize();
			// Centred across the parent and a third of the way down: parent x 100, width 800 and
			// dialog width 400 give x 300.
			shell.setLocation(p.x + (p.width - s.x) / 2, p.y + (p.height - s.y) / 3);
		}
		shell.open();
	}

	private void append(String line) {
		if (log != null && !log.isDisposed() && line != null) {
			// A newline goes only between lines, so the log has no blank first line.
			log.append((log.getCharCount() == 0 ? "" : "\n") + line);
		}
	}

	private void ui(Runnable r) {
		// Falls back to the default display when the parent is missing or disposed.
		Display display = parent != null && !parent.isDisposed() ? parent.getDisplay() : Display.getDefault();
		if (display.isDisposed()) {
			return;
		}
		if (display.getThread() == Thread.currentThread()) {
			// Runs are dropped once the shell is disposed, so a late log call cannot reopen a
			// closed dialog; while there is no shell yet they run and open it.
			if (shell == null || !shell.isDisposed()) {
				r.run();
			}
		} else {
			// From other threads the run is queued, and the shell check happens when it executes.
			display.asyncExec(() -> {
				if (shell == null || !shell.isDisposed()) {
					r.run();
				}
			});
		}
	}
}
