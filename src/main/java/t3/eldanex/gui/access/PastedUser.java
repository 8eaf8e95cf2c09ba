/*
 * Holds one user being pasted. It keeps the copied entry and a separate model built from it for
 * the target database, plus the two optional choices that decide whether typed custom data
 * replaces the copied custom data.
 */
package t3.eldanex.gui.access;

import java.util.Optional;

import t3.utils.data.model.UserEntry;

/**
 * One user of a paste: the copied user and the new user being set up from it in the target
 * database (name, password, custom data, roles). For the custom data the user chooses between
 * the copied value ({@link #useDefaultValue}) and a value of their own ({@link #useCustomValue});
 * both stay empty until a choice is made, which counts as the copied value.
 */
class PastedUser {

	final UserEntry source;
	private final UserEntry model;
	Optional<Boolean> useCustomValue = Optional.empty();
	Optional<Boolean> useDefaultValue = Optional.empty();

	/**
	 * @param source the copied user
	 * @param database the database the new user is created in
	 */
	PastedUser(UserEntry source, String database) {
		this.source = source;
		// The model is a copy moved to the target database with every role removed, so source
		// roles never carry over and only roles assigned later end up on it.
		this.model = new UserEntry(source);
		this.model.setDatabase(database);
		this.model.getRoles().clear();
	}

	/** The new user; roles are added as they are assigned. */
	UserEntry getModel() {
		return model;
	}

	/** Whether the custom data typed by the user is used rather than the copied one. */
	boolean isCustomValue() {
		// Example: custom true with default empty gives true; both true gives false; custom still
		// empty gives false.
		return useCustomValue.orElse(false) && !useDefaultValue.orElse(false);
	}
}
