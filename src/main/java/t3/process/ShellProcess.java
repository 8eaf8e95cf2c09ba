/*
 * Wraps a started OS process together with the command line that started it and runs exit
 * listeners once the process ends. The constructor hooks the process's exit future, and
 * addExitListener also covers a listener added after the exit.
 */
package t3.process;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

/**
 * A running shell process: its streams, its command line, and listeners told once when it exits.
 */
public class ShellProcess {

	private final Process process;
	private final List<String> commandLine;
	/**
	 * A copy-on-write list, so listeners can be added from any thread while the exit callback
	 * iterates over a snapshot.
	 */
	private final List<Runnable> exitListeners = new CopyOnWriteArrayList<>();

	public ShellProcess(Process process, List<String> commandLine) {
		this.process = process;
		this.commandLine = commandLine;
		// Runs on a thread of the exit future once the process ends. Each listener's runtime
		// exception is logged, so one failing listener does not stop the rest.
		process.onExit().thenRun(() -> exitListeners.forEach(listener -> {
			try {
				listener.run();
			}
			catch (RuntimeException e) {
				Logger.warn(e, "Shell exit listener failed");
			}
		}));
	}

	public InputStream getInputStream() {
		return process.getInputStream();
	}

	public OutputStream getOutputStream() {
		return process.getOutputStream();
	}

	public List<String> getCommandLine() {
		return commandLine;
	}

	/**
	 * Runs the listener when the process has exited (at once when it has already).
	 */
	public void addExitListener(Runnable listener) {
		if (listener == null) {
			return;
		}
		exitListeners.add(listener);
		// If the process has already ended, the exit callback may have run before the add. The
		// listener is then taken out again and run here, on the caller's thread.
		if (!process.isAlive() && exitListeners.remove(listener)) {
			listener.run();
		}
	}

	public boolean isAlive() {
		return process.isAlive();
	}

	public void terminate() {
		process.destroy();
	}

	/**
	 * Ends the process and waits for it, forcing it after five seconds.
	 */
	public void terminateAndWait() {
		process.destroy();
		try {
			// Waits up to five seconds after a normal destroy, then forces it and waits up to five
			// more, so the call can take about ten seconds. An interrupt restores the thread's
			// flag and returns without further waiting.
			if (!process.waitFor(5, TimeUnit.SECONDS)) {
				process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
			}
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
