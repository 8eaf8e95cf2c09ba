/*
 * An immutable pair of a command pattern and a per-tab rule, both checked for null at
 * construction. IntelliShellComposite formats the pattern with the escaped template to fill a new
 * editor. It applies the rule once, casting the result to Boolean, to decide whether that command
 * runs on its own.
 */
package app.eldanex.gui.handlers;

import java.util.Objects;
import java.util.function.Function;

/**
 * What a tree node hands to a new script tab it opens: the pattern of the command to put in the
 * editor (a format string with one {@code %s} for the escaped query, ending in three closing
 * characters the caret is placed before) and the rule whether that command runs at once.
 */
public class FolderNode {

	/** Format of the command put into the editor; {@code %s} stands for the escaped query. */
	public final String commandPattern;

	/**
	 * The rule is typed to return Object, not Boolean, and the caller casts its result.
	 */
	private final Function<IntelliShellComposite, Object> executeAutomaticallySupplier;

	/**
	 * @param commandPattern       format of the command, with one {@code %s}
	 * @param executeAutomatically tells for a tab whether the command runs at once; must give a
	 *                             Boolean
	 */
	public FolderNode(String commandPattern, Function<IntelliShellComposite, Object> executeAutomatically) {
		// A null pattern or rule fails here with NullPointerException, not later when a tab uses
		// it.
		this.commandPattern = Objects.requireNonNull(commandPattern);
		this.executeAutomaticallySupplier = Objects.requireNonNull(executeAutomatically);
	}

	/**
	 * Returns the rule whether the command runs at once in a tab.
	 */
	public Function<IntelliShellComposite, Object> getExecuteAutomaticallySupplier() {
		return executeAutomaticallySupplier;
	}
}
