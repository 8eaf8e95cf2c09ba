/*
 * Owner callbacks; onEdit fires on comment edits, and onActivate on clicks, comment focus and tab
 * switches.
 */
package field.inspector.view;

import t3.schemaexplorer.model.DataField;
import t3.schemaexplorer.model.InspectableItem;
import t3.schemaexplorer.view.ChangeEvent;

public interface PanelListener {
	void onHover(InspectableItem item);
	void onFieldChanged(DataField newState, ChangeEvent e);
	void onEdit(InspectableItem item);
	void onActivate();
}
