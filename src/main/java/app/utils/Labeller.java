package app.utils;

/**
 * Reads and sets the label of the items {@link UniqueNames#assignUniqueLabels} makes unique; labels
 * need only be unique within a group.
 */
public abstract class Labeller {

	/** The group of the items that have no group of their own. */
	protected static final String DEFAULT_GROUP = "";

	protected abstract String getGroupId(Object item);

	protected abstract String getLabel(Object item);

	protected abstract void setLabel(Object item, String label);
}
