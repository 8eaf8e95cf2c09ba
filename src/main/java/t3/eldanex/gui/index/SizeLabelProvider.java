/*
 * Formats the size column through byteCountToDisplaySize, so an index row of 2048 bytes shows as
 * "2 KB". Key field rows show an empty cell.
 */
package t3.eldanex.gui.index;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.eldanex.gui.index.model.IndexModel;

/*
 * Size column of the index manager: the index's size on disk.
 */
class SizeLabelProvider extends ColumnLabelProvider {
	final IndexManagerTab owner;

	SizeLabelProvider(IndexManagerTab owner) {
		this.owner = owner;
	}

	@Override
	public String getText(Object element) {
		return element instanceof IndexModel
				? FileUtils.byteCountToDisplaySize(((IndexModel) element).getSize().longValue()) : "";
	}
}
