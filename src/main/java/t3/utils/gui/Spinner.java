/*
 * Canvas that animates a ring of eight dots whose opacity fades behind a moving head. start and
 * stop set a volatile running flag and send the widget work to the UI thread through runOnUi. A
 * display timer calls nextFrame every 100 ms; it advances the frame, repaints and schedules itself
 * again only while running. paint draws nothing when the spinner is stopped.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * A busy indicator: a ring of dots drawn in turn while the spinner runs, blank when stopped.
 * {@link #start()} and {@link #stop()} may be called from any thread.
 */
public class Spinner extends Canvas {

	private static final int DOTS = 8;
	private static final int FRAME_MILLIS = 100;

	private final int size;
	private volatile boolean running;
	private int frame;

	/**
	 * A single fixed Runnable, so timerExec(-1, tick) in stop finds and cancels the pending timer;
	 * a new lambda would not match it.
	 */
	private final Runnable tick = this::nextFrame;

	public Spinner(Composite parent, int style, int size) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		this.size = size;
		addPaintListener(e -> paint(e.gc));
		// Clearing the flag makes any timer already queued return at once in nextFrame.
		addDisposeListener(e -> running = false);
	}

	/** Shows the spinner and starts the animation. */
	public void start() {
		running = true;
		runOnUi(() -> {
			setVisible(true);
			getDisplay().timerExec(FRAME_MILLIS, tick);
			redraw();
		});
	}

	/** Stops the animation and leaves the spinner blank. */
	public void stop() {
		running = false;
		runOnUi(() -> {
			getDisplay().timerExec(-1, tick);
			redraw();
		});
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(wHint == SWT.DEFAULT ? size : wHint, hHint == SWT.DEFAULT ? size : hHint);
	}

	private void nextFrame() {
		if (!running || isDisposed()) {
			return;
		}
		// The head moves one dot per tick and wraps, so frame 7 becomes 0.
		frame = (frame + 1) % DOTS;
		redraw();
		getDisplay().timerExec(FRAME_MILLIS, tick);
	}

	private void paint(GC gc) {
		if (!running) {
			return;
		}
		Point area = getSize();
		int diameter = Math.min(area.x, area.y);
		// The dot size is a fifth of the smaller side, at least 2 pixels. For a 16x16 canvas the
		// dot is 3 and the ring radius is (16 - 3) / 2 = 6.5, which keeps the dots inside the
		// bounds.
		int dot = Math.max(2, diameter / 5);
		double radius = (diameter - dot) / 2.0;
		double cx = area.x / 2.0;
		double cy = area.y / 2.0;
		gc.setAntialias(SWT.ON);
		Color color = getDisplay().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW);
		gc.setBackground(color);
		for (int i = 0; i < DOTS; i++) {
			// The angle starts at minus 90 degrees so dot 0 sits at the top. The dots run
			// clockwise because y grows downward.
			double angle = 2 * Math.PI * i / DOTS - Math.PI / 2;
			int age = (frame - i + DOTS) % DOTS;
			// Alpha falls by 200 / 8 = 25 for each step of age behind the head. The head (age 0)
			// gets 255, the dot just behind it 230 and the oldest (age 7) 80.
			gc.setAlpha(255 - age * (200 / DOTS));
			int x = (int) Math.round(cx + radius * Math.cos(angle) - dot / 2.0);
			int y = (int) Math.round(cy + radius * Math.sin(angle) - dot / 2.0);
			gc.fillOval(x, y, dot, dot);
		}
		// Alpha is reset so later drawing with this GC is opaque.
		gc.setAlpha(255);
	}

	/**
	 * Runs the action at once on the UI thread and queues it from any other thread. The disposal
	 * check is repeated inside because the widget may be disposed before a queued action runs.
	 */
	private void runOnUi(Runnable action) {
		if (isDisposed()) {
			return;
		}
		Display display = getDisplay();
		Runnable guarded = () -> {
			if (!isDisposed()) {
				action.run();
			}
		};
		if (display.getThread() == Thread.currentThread()) {
			guarded.run();
		} else {
			display.asyncExec(guarded);
		}
	}
}
