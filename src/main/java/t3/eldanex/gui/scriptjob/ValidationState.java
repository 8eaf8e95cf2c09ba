/*
 * Stores a validity flag and an optional error message for a script target.
 */
package t3.eldanex.gui.scriptjob;

import java.util.Optional;

public class ValidationState {

	/**
	 * The target is valid
	 */
	private volatile boolean acg;

	/**
	 * The path selected for saving the collection <br/>
	 */
	public Optional<String> acf;

	/**
	 * Starts valid with no message, so getErrorMessage returns an empty string.
	 */
	public static ValidationState createValid() {
		return new ValidationState(true, Optional.empty());
	}

	public ValidationState(Boolean aBoolean, Optional<String> errorMessage) {
		this.acg = aBoolean;
		this.acf = errorMessage;
	}

	public boolean isValid() {
		return acg;
	}

	public void setValid(Boolean valid) {
		this.acg = valid;
	}

	/**
	 * Stores the error message text. A null clears it.
	 */
	public void setErrorMessage(String errorMessage) {
		this.acf = Optional.ofNullable(errorMessage);
	}

	/**
	 * Returns an empty string when no message is held, rather than null.
	 */
	public String getErrorMessage() {
		return this.acf.orElse("").toString();
	}
}//ValidationState
