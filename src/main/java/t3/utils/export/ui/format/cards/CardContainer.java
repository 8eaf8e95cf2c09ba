/*
 * Keeps every SelectionCard created inside it, so that selecting one card can clear the others;
 * this gives radio-group behaviour across cards that each own a separate radio button.
 */
package t3.utils.export.ui.format.cards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Holds {@link SelectionCard}s of which one at a time is selected.
 */
public class CardContainer extends Composite {

	private final List<SelectionCard> cards = new ArrayList<>();

	public CardContainer(Composite parent, int style) {
		super(parent, style);
	}

	void add(SelectionCard card) {
		cards.add(card);
	}

	/** Deselects every card but the given one. */
	void selected(SelectionCard card) {
		for (SelectionCard other : cards) {
			if (other != card && other.isSelected()) {
				other.setSelected(false);
				other.refresh();
			}
		}
	}
}
