package app.utils;

/**
 * Kind of tool a tab belongs to, used to pick menu actions and labels.
 */
public enum FeatureType {

	/** The script shell tab. */
	INTELLI_SHELL
}
