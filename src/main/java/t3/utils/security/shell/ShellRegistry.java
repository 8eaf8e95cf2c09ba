/*
 * A static list of shells. register appends, and the dispose listener or unregister removes. The
 * getters skip any shell already disposed. The first live entry counts as the main shell, so the
 * main shell has to be registered before any other.
 */
package t3.utils.security.shell;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.widgets.Shell;

/**
 * Keeps track of the program's top-level shells (the main shell first), so that code without a
 * widget at hand can find a live parent for its dialogs. A shell leaves the registry when it is
 * disposed.
 */
public final class ShellRegistry {

	/**
	 * Copy-on-write lets the getters iterate while a dispose listener removes entries, without a
	 * concurrent-modification failure.
	 */
	private static final List<Shell> SHELLS = new CopyOnWriteArrayList<>();

	private ShellRegistry() {
	}

	/** Adds a shell; registering the same shell twice has no effect. */
	public static void register(Shell shell) {
		if (shell == null || shell.isDisposed() || SHELLS.contains(shell)) {
			return;
		}
		SHELLS.add(shell);
		// Removes the shell by itself once it is disposed, so callers need not call unregister.
		shell.addDisposeListener(e -> SHELLS.remove(shell));
	}

	public static void unregister(Shell shell) {
		SHELLS.remove(shell);
	}

	/** The first registered shell that is still alive, or null. */
	public static Shell getMainShell() {
		for (Shell shell : SHELLS) {
			if (!shell.isDisposed()) {
				return shell;
			}
		}
		return null;
	}

	/** The live registered shells, in the order they were registered. */
	public static List<Shell> getShells() {
		List<Shell> live = new ArrayList<>();
		for (Shell shell : SHELLS) {
			if (!shell.isDisposed()) {
				live.add(shell);
			}
		}
		return live;
	}
}
