/*
 * Setters through which the compare view pushes the source, target and common field rules and the
 * display mode to a panel.
 */
package app.sync.ui;

import app.compare.FieldList;
import app.compare.FieldSelectionMode;

/**
 * A panel of the compare view that shows fields under the comparison's field rules.
 */
public interface LeftSubPanel {

	void setSourceRule(FieldList rule);

	void setTargetRule(FieldList rule);

	void setCommonRule(FieldList rule);

	void setDisplayMode(FieldSelectionMode displayMode);
}
