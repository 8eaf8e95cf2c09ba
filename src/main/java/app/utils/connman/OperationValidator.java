package app.utils.connman;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * Decides whether an operation (e.g. "Replacing", "Moving") may go ahead on the given items,
 * asking the user on {@code shell} where needed.
 */
@FunctionalInterface
public interface OperationValidator {

	/** True when the operation may be carried out on {@code items}. */
	boolean confirm(List items, Shell shell, String operation);
}
