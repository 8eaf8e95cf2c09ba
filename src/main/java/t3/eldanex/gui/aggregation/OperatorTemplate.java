/*
 * Pairs the display name of a stage body template with its text; both are fixed at construction.
 */
package t3.eldanex.gui.aggregation;

/**
 * A named body for a stage operator, offered in the stage editor's template list.
 */
public class OperatorTemplate {
	private final String name;
	private final String value;

	public OperatorTemplate(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
