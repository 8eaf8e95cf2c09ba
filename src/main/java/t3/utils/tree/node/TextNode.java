/*
 * Abstract cell storing its display text; CountNode and DurationNode fill it from formatted
 * numbers.
 */
package t3.utils.tree.node;

import t3.utils.explain.ui.Cell;

public abstract class TextNode extends Cell {
	
	private String text;

	protected TextNode(Cell parent) {
		super(parent);
	}

	protected String getText() {
		return text;
	}

	protected void setText(String text) {
		this.text = text;
	}

}
