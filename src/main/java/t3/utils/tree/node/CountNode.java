/*
 * Stores a document count and sets its text to a compact form, chosen by the count's base-10
 * magnitude.
 */
package t3.utils.tree.node;

import t3.utils.explain.ui.Cell;

public abstract class CountNode extends TextNode {

	private long count;

	protected CountNode(Cell parent) {
		super(parent);
	}

	public void setCount(long count) {
		this.count = count;

		String text;
		// For example, 12,345 has magnitude 4 and shows as "12K", and 1,500 has magnitude 3 and
		// shows as "1.5K"; zero and negative counts print in full.
		switch (magnitude(count)) {
		case 0:
		case 1:
		case 2:
			// < 1,000
			text = String.format("%d", count);
			break;
		case 3:
			// < 10,000
			text = String.format("%.1fK", count / 1_000.0);
			break;
		case 4:
		case 5:
			// < 1M
			text = String.format("%dK", count / 1_000);
			break;
		case 6:
			// < 10M
			text = String.format("%.1fM", count / 1_000_000.0);
			break;
		case 7:
		case 8:
			// < 1G
			text = String.format("%dM", count / 1_000_000);
			break;
		case 9:
			// < 10G
			text = String.format("%.1fG", count / 1_000_000_000.0);
			break;
		case 10:
		case 11:
			text = String.format("%dG", count / 1_000_000_000);
			break;
		// Magnitude 12 or more, one trillion and up, shows an infinity sign.
		default:
			text = "\u221E";
			break;
		}

		setText(text);
	}

	protected long getCount() {
		return count;
	}

	public static int magnitude(long v) {
		// Floor of log10 for positive values, so 999 gives 2 and 1,000 gives 3; zero and negatives
		// give 0.
		return (v > 0) ? (int) Math.floor(Math.log10(v)) : 0;
	}

}
