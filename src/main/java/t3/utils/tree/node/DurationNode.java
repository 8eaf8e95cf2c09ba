/*
 * Stores a duration in milliseconds and sets its text to a rounded form: milliseconds, tenths of
 * seconds, whole seconds, or minutes and seconds.
 */
package t3.utils.tree.node;

import t3.utils.explain.ui.Cell;

public abstract class DurationNode extends TextNode {
	
	private long duration;

	protected DurationNode(Cell parent) {
		super(parent);
	}

	public void setDuration(long duration) {
		this.duration = duration;

		String text;
		if (duration < 100) {
			text = String.format("%dms", duration);
		} else if (duration < 10_000) {
			// Adding 50 rounds to the nearest tenth: 1,234 becomes 1,284 and shows as "1.2s".
			long duration2 = duration + 50;
			text = String.format("%d.%ds", duration2 / 1000, (duration2 % 1000) / 100);
		} else if (duration < 60_000) {
			long duration2 = duration + 500;
			text = String.format("%ds", (duration2) / 1000);
		} else {
			// Adding 500 rounds to whole seconds: 125,400 becomes 125,900, which is 125 s and
			// shows as "2m05s".
			long duration2 = duration + 500;
			text = String.format("%dm%02ds", (duration2 / 1000) / 60, (duration2 / 1000) % 60);
		}
		
		setText(text);
	}

	protected long getDuration() {
		return duration;
	}

}
