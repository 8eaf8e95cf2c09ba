/*
 * Gives the connection tree the user and role commands for a connection, and runs batch drops in a
 * background task that reports through an executor the caller chooses. Each batch runs its items
 * in list order and stops at the first failure, so the caller learns exactly which items were
 * left.
 */
package t3.eldanex.gui.access;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.data.model.RoleEntry;
import t3.utils.data.model.UserEntry;

/**
 * The user and role changes the connection tree makes on a connection's server: the commands of
 * {@link AccessCommands} for that connection, and dropping several users or roles one after the
 * other off the UI thread.
 */
public class SecurityService {

	/** Told, through the caller's executor, which items are left when one of them failed. */
	public interface FailureHandler<T> {
		void failed(List<T> remaining, T failedItem, Throwable error);
	}

	/** The user and role commands of the connection's server. */
	public AccessCommands commands(Connection2 connection) {
		// The commands get the client through a supplier bound to this connection.
		return new AccessCommands(connection::getClient);
	}

	/**
	 * Drops the users from the database, in order. On success {@code onDone} gets the users
	 * dropped; the first failure stops the run and {@code onError} gets the users not dropped
	 * (the failed one first). Both run through {@code executor}.
	 */
	public void dropUsers(Connection2 connection, String database, List<UserEntry> users, Consumer<List<UserEntry>> onDone,
			FailureHandler<UserEntry> onError, Executor executor) {
		AccessCommands commands = commands(connection);
		runEach(users, user -> commands.dropUser(database, user.getName()), onDone, onError, executor);
	}

	/**
	 * Drops the user-defined roles, each from its own database, in order; see
	 * {@link #dropUsers} for the callbacks.
	 */
	public void removeRoles(Connection2 connection, List<RoleEntry> roles, Consumer<List<RoleEntry>> onDone,
			FailureHandler<RoleEntry> onError, Executor executor) {
		AccessCommands commands = commands(connection);
		runEach(roles, role -> commands.dropRole(role.getDatabase(), role.getName()), onDone, onError, executor);
	}

	private static <T> void runEach(List<T> items, Consumer<T> command, Consumer<List<T>> onDone, FailureHandler<T> onError,
			Executor executor) {
		// The list is copied before the background run, so later changes by the caller do not
		// affect it; List.copyOf rejects null items.
		List<T> all = List.copyOf(items);
		AccessCommands.async(() -> {
			for (int i = 0; i < all.size(); i++) {
				T item = all.get(i);
				try {
					command.accept(item);
				} catch (RuntimeException e) {
					Logger.warn(e, "Dropping {} failed", item);
					// The failed item stays at the head of the remainder: with four items and a
					// failure at index 1, onError gets the items at 1, 2 and 3.
					List<T> remaining = new ArrayList<>(all.subList(i, all.size()));
					// The callbacks are handed to the executor rather than run on the background
					// thread, so the caller decides which thread they run on.
					executor.execute(() -> onError.failed(remaining, item, e));
					return null;
				}
			}
			executor.execute(() -> onDone.accept(all));
			return null;
		});
	}
}
