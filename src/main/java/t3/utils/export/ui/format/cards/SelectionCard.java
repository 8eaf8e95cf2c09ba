/*
 * Draws one choice as a bordered card: a bold radio button for the title, a wrapped description
 * and an optional italic note. Clicking the radio button, a label or the card itself runs select.
 * select marks the card, asks its CardContainer to deselect the others, and then tells the
 * onSelect listeners. The card registers itself with the container when it is constructed.
 */
package t3.utils.export.ui.format.cards;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A card with a title, a description and a note; clicking it selects it and deselects the other
 * cards of its {@link CardContainer}.
 */
public class SelectionCard extends org.eclipse.swt.widgets.Composite {

	private final CardContainer container;
	private final Button title;
	private final List<Consumer<SelectionCard>> listeners = new ArrayList<>();
	private boolean selected;

	public SelectionCard(CardContainer container, CardContent content) {
		super(container, SWT.BORDER);
		this.container = container;
		container.add(this);
		setLayout(GridLayoutBuilder.create().setNumColumns(1).setMargins(8, 6).setSpacing(0, 3).build());
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
		title = new Button(this, SWT.RADIO);
		title.setText(content.title);
		title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		// SWT also sends Selection to a radio button when it loses its check, so only the
		// now-checked case selects the card.
		title.addListener(SWT.Selection, e -> {
			if (title.getSelection()) {
				select();
			}
		});
		addLabel(content.description);
		if (!content.note.isEmpty()) {
			addLabel(content.note).setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
		}
		// Clicks on the card's own background select it as well.
		addListener(SWT.MouseUp, e -> select());
	}

	private Label addLabel(String text) {
		Label label = new Label(this, SWT.WRAP);
		label.setText(text);
		// The 880-pixel width hint gives SWT.WRAP labels a width to wrap at.
		label.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(880, SWT.DEFAULT).build());
		label.addListener(SWT.MouseUp, e -> select());
		return label;
	}

	private void select() {
		// A disabled card ignores clicks; setEnabled below disables its children as well.
		if (!isEnabled()) {
			return;
		}
		setSelected(true);
		refresh();
		container.selected(this);
		// Listeners run on every select, including a click on a card that is already selected.
		listeners.forEach(l -> l.accept(this));
	}

	public void onSelect(Consumer<SelectionCard> listener) {
		listeners.add(listener);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Shows the selection state. */
	public void refresh() {
		title.setSelection(selected);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Children are disabled along with the card, so the radio button and labels can no longer
		// be clicked either.
		for (Control child : getChildren()) {
			child.setEnabled(enabled);
		}
	}
}
