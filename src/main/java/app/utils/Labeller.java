/*
 * Lets label uniquing work on any item type: it reads the group and the label, and writes the
 * label back.
 */
package app.utils;

/**
 * Reads and writes the label of an object, and names the group its label must be unique in; see
 * {@link UniqueNames#assignUniqueLabels}.
 */
public interface Labeller {

	String getGroupId(Object item);

	String getLabel(Object item);

	void setLabel(Object item, String label);
}
