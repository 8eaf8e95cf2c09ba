/*
 * Creates a Display with resource tracking on and, on request, a tool window that lists how many
 * tracked objects are alive. showMonitor stores the prefixes and starts a timer chain. Each run
 * refills the list from countResources and queues the next run. The chain ends once pumping is
 * false, which stopEventPump, close and disposing the window all set. The Display is created here,
 * but its owner disposes it.
 */
package t3.utils.swt.monitor;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * The display used in debug mode: it is created with SWT's resource tracking on, so every native
 * resource (colours, fonts, images, cursors...) allocated through it is recorded with the stack
 * that allocated it. {@link #showMonitor} opens a window listing the live resources, counted by
 * type and by the first allocating class of interest, refreshed every two seconds until
 * {@link #stopEventPump()} or {@link #close()}.
 */
public class ManagedDisplay {

	/** Milliseconds between two refreshes of the monitor window. */
	static final int REFRESH_MILLIS = 2000;

	private final Display display;

	private Shell monitorShell;

	private List monitorList;

	private Collection<String> prefixes = Set.of();

	private boolean pumping;

	/**
	 * Held in one field because timerExec(-1, refresher) cancels only a pending run of the same
	 * Runnable instance.
	 */
	private final Runnable refresher = this::refreshAndReschedule;

	public ManagedDisplay() {
		DeviceData data = new DeviceData();
		// Tracking must be set before the Display is built, or no allocations are recorded.
		data.tracking = true;
		display = new Display(data);
	}

	public Display getDisplay() {
		return display;
	}

	/**
	 * Opens (or brings up) the resource monitor.
	 *
	 * @param parent   the shell the monitor belongs to
	 * @param prefixes class-name prefixes: a resource is listed under the first frame of its
	 *                 allocation stack whose class starts with one of them
	 */
	public void showMonitor(Shell parent, Collection<String> prefixes) {
		this.prefixes = prefixes == null ? Set.of() : Set.copyOf(prefixes);
		if (monitorShell == null || monitorShell.isDisposed()) {
			monitorShell = new Shell(parent, SWT.SHELL_TRIM | SWT.TOOL);
			monitorShell.setText("Native resources");
			monitorShell.setLayout(new FillLayout());
			monitorList = new List(monitorShell, SWT.V_SCROLL | SWT.H_SCROLL);
			monitorShell.setSize(520, 400);
			monitorShell.addDisposeListener(e -> pumping = false);
		}
		monitorShell.open();
		// Keeps a repeated call from starting a second timer chain, which would refresh twice as
		// often.
		if (!pumping) {
			pumping = true;
			display.timerExec(0, refresher);
		}
	}

	/** Counts the live tracked resources: first by type, then by allocating class. */
	public Map<String, Integer> countResources() {
		Map<String, Integer> byType = new TreeMap<>();
		Map<String, Integer> byOwner = new TreeMap<>();
		DeviceData data = display.getDeviceData();
		Object[] objects = data.objects == null ? new Object[0] : data.objects;
		Error[] errors = data.errors == null ? new Error[0] : data.errors;
		for (int i = 0; i < objects.length; i++) {
			byType.merge(objects[i].getClass().getSimpleName(), 1, Integer::sum);
			// errors holds each object's allocation stack at the same index. An object with no
			// stack, or with no frame matching a prefix, is counted by type only. Example: a Color
			// allocated from t3.ui.Foo with prefix "t3." adds Color=1 and "t3.ui.Foo (Color)"=1.
			String owner = i < errors.length ? owner(errors[i]) : null;
			if (owner != null) {
				byOwner.merge(owner + " (" + objects[i].getClass().getSimpleName() + ")", 1, Integer::sum);
			}
		}
		// Types come first in sorted order, then the owner entries, also sorted. Owner keys carry
		// a parenthesis, so they never clash with type names.
		Map<String, Integer> result = new LinkedHashMap<>(byType);
		result.putAll(byOwner);
		return result;
	}

	/** Stops refreshing the monitor. */
	public void stopEventPump() {
		pumping = false;
		if (!display.isDisposed()) {
			display.timerExec(-1, refresher);
		}
	}

	/** Closes the monitor window; the display itself is disposed by its owner. */
	public void close() {
		stopEventPump();
		if (monitorShell != null && !monitorShell.isDisposed()) {
			monitorShell.dispose();
		}
		monitorShell = null;
	}

	private void refreshAndReschedule() {
		// Returning without rescheduling ends the chain after a stop or once the window is gone.
		if (!pumping || monitorList == null || monitorList.isDisposed()) {
			return;
		}
		monitorList.removeAll();
		countResources().forEach((name, count) -> monitorList.add(count + "\t" + name));
		display.timerExec(REFRESH_MILLIS, refresher);
	}

	private String owner(Error allocation) {
		if (allocation == null) {
			return null;
		}
		// Frames run from the allocating call outward, so the innermost class matching a prefix
		// wins. Prefix order does not matter, since the class name itself is returned.
		for (StackTraceElement frame : allocation.getStackTrace()) {
			for (String prefix : prefixes) {
				if (frame.getClassName().startsWith(prefix)) {
					return frame.getClassName();
				}
			}
		}
		return null;
	}
}
