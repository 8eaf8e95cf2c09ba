/*
 * Reports a test build by reading the system property on every call, so a change to the property
 * takes effect at once.
 */
package t3.utils.build;

/**
 * Tells a test build (system property {@value #TEST_BUILD_PROPERTY} set to true) from a normal
 * one. Test builds make no clients for outside services.
 */
public final class BuildMode {

	public static final String TEST_BUILD_PROPERTY = "app.testBuild";

	private BuildMode() {
	}

	public static boolean isTestBuild() {
		// Boolean.getBoolean is true only when the property exists and equals "true", ignoring
		// case; a missing or other value means a normal build.
		return Boolean.getBoolean(TEST_BUILD_PROPERTY);
	}
}
