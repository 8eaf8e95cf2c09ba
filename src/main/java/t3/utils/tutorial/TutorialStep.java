/*
 * Holds an immutable title and description for one tutorial step; both are kept exactly as passed,
 * and nothing here interprets the links.
 */
package t3.utils.tutorial;

/**
 * One step of an in-app tutorial: a title and a description (which may hold links).
 */
public class TutorialStep {

	private final String title;

	private final String description;

	public TutorialStep(String title, String description) {
		this.title = title;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
