/*
 * Labels stage rows as "Stage <n>: <operator>", adding " - " and the stage name in italics when
 * the name is non-empty. Disabled stages are greyed by shading the table's foreground colour by
 * 100.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorFactory;

class StageLabelProvider extends StyledColumnLabelProvider {
	final StageListPanel host;

	StageLabelProvider(StageListPanel host) {
		this.host = host;
	}

	@Override
	public StyledString getStyledText(Object element) {
		StageEntry entry = ((StageEntry) element);
		StyledString text = new StyledString("Stage " + entry.stageNum + ": " + entry.getOperator());
		if (entry.getStageName() != null && !entry.getStageName().isEmpty()) {
			text.append(" - ");
			text.append(entry.getStageName(), new ItalicStyler(this));
		}
		return text;
	}

    @Override
    public Color getForeground(Object element) {
        // Returning null for enabled stages leaves the viewer's default foreground in place.
        return ((StageEntry) element).isEnabled() ? null : ColorFactory.shade(host.stageViewer.getTable().getForeground(), 100);
    }
}
