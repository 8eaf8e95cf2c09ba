/*
 * Holds one field's name and optional type plus the selected and hidden flags that ComparePanel
 * reads and writes; the copy constructor lets the panel edit its own entries and still go back to
 * the originals.
 */
package t3.compare.settings;

/**
 * One field in a {@link ComparePanel}: its name and type, whether it is selected (checked), and
 * whether it is hidden from the list.
 */
public class FieldEntry {

	private final String fieldName;
	private final String fieldType;
	private boolean selected;
	private boolean hidden;

	public FieldEntry(String fieldName, String fieldType, boolean selected) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.selected = selected;
	}

	/** A copy with the same name, type, selection and hidden flag. */
	public FieldEntry(FieldEntry other) {
		this(other.fieldName, other.fieldType, other.selected);
		this.hidden = other.hidden;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	@Override
	public String toString() {
		// This string is the row label under the panel's plain LabelProvider: a field "age" of
		// type "int" shows as "age: int", and without a type as "age".
		return fieldType == null ? fieldName : fieldName + ": " + fieldType;
	}
}
