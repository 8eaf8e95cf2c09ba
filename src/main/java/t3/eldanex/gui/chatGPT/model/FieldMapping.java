/*
 * Describes one field found in sample documents: its name and type, fixed at construction, and a
 * changeable flag for whether it goes into the prompt.
 */
package t3.eldanex.gui.chatGPT.model;

import java.util.Objects;

/**
 * One field found in a collection's sample documents: its dotted name, its most frequent type, and
 * whether the user keeps it in the prompt (visible by default).
 */
public final class FieldMapping {

	private final String fieldName;
	private final String fieldType;
	/**
	 * Fields start visible, so a new scan sends every field until the user hides some.
	 */
	private boolean visible = true;

	public FieldMapping(String fieldName, String fieldType) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Same as {@link #setVisible(boolean)}. */
	public void setSelected(boolean selected) {
		setVisible(selected);
	}

	@Override
	public boolean equals(Object obj) {
		// Visibility is part of equality and the hash, so the same field shown and hidden counts
		// as two different values.
		return obj instanceof FieldMapping other && Objects.equals(fieldName, other.fieldName)
				&& Objects.equals(fieldType, other.fieldType) && visible == other.visible;
	}

	@Override
	public int hashCode() {
		return Objects.hash(fieldName, fieldType, visible);
	}

	@Override
	public String toString() {
		return fieldName + ": " + fieldType;
	}
}
