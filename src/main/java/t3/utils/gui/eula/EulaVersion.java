/*
 * Holds a trimmed identifier and a required flag; a null identifier becomes empty, and an empty
 * identifier is what makes a version invalid. isRequired reports true only for a valid version, so
 * UNKNOWN is never required. Equality and hashing use the identifier and the raw flag, so two
 * invalid versions with different flags are unequal even though both report isRequired false.
 */
package t3.utils.gui.eula;

import java.util.Objects;

/**
 * One version of the end user licence agreement. A version is valid when it has a non-blank
 * identifier; a required version must be accepted before the program can be used.
 */
public final class EulaVersion {

	/** Stands for a licence agreement that could not be identified. */
	public static final EulaVersion UNKNOWN = new EulaVersion("", false);

	private final String version;
	private final boolean required;

	public EulaVersion(String version, boolean required) {
		this.version = version == null ? "" : version.trim();
		this.required = required;
	}

	/** The identifier stored in the settings once the user accepts this version. */
	public String getVersion() {
		return version;
	}

	public boolean isValid() {
		return !version.isEmpty();
	}

	/** Whether this version has to be accepted; only a valid version can be required. */
	public boolean isRequired() {
		return required && isValid();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EulaVersion && ((EulaVersion) o).version.equals(version)
				&& ((EulaVersion) o).required == required;
	}

	@Override
	public int hashCode() {
		return Objects.hash(version, required);
	}

	@Override
	public String toString() {
		return version;
	}
}
