/*
 * Supplies the text of the properties column. An index row shows IndexModel.getProperties, a
 * comma-joined list of its set options, and any other row, such as a key field, shows an empty
 * cell.
 */
package t3.eldanex.gui.index;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.model.IndexModel;

/*
 * Properties column of the index manager: the options set on the index.
 */
class PropertiesLabelProvider extends ColumnLabelProvider {
	final IndexManagerTab owner;

	PropertiesLabelProvider(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		return element instanceof IndexModel ? ((IndexModel) element).getProperties() : "";
	}
}
