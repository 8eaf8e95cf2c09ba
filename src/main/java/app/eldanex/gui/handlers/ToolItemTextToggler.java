/*
 * Resize listener that clears tool item texts when a measuring label collapses and puts them back
 * when the label grows past a threshold. The texts are captured once at construction in a map
 * keyed by item, and restores read from that map. The work is queued asynchronously and skipped if
 * the host has been disposed by the time it runs.
 */
package app.eldanex.gui.handlers;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.SwtUtils;
import t3.utils.swt.tabs.ConnectionPicker;

class ToolItemTextToggler extends ControlAdapter {
	final Map itemTextMap;
	ToolItemTextToggler(ConnectionPicker widgetHost, List toolItems, Label sizeLabel, Composite container, int widthThreshold) {
		this.host = widgetHost;
		this.toolItems = toolItems;
		this.sizeLabel = sizeLabel;
		this.container = container;
		this.widthThreshold = widthThreshold;
		// Collectors.toMap throws on duplicate keys, so each tool item may appear only once in the
		// list.
		itemTextMap = (Map) toolItems.stream().collect(Collectors.toMap(Function.identity(), Item::getText));
	}

	@Override
	public void controlResized(ControlEvent e) {
		SwtUtils.runAsync(() -> {
			if (host.isDisposed())
				return;
			int width = sizeLabel.getBounds().width;
			// A collapsed label hides the item texts; enough room restores them
			if (width == 1) {
				toolItems.forEach((Consumer<ToolItem>) tool -> tool.setText(""));
				container.layout(true, true);
			} else if(width > widthThreshold) {
				toolItems.forEach((Consumer<ToolItem>) tool -> tool.setText((String) itemTextMap.get(tool)));
				container.layout(true, true);
			}
		});
	}

	final ConnectionPicker host;

	final List toolItems;

	final Label sizeLabel;

	final Composite container;

	final int widthThreshold;
}
