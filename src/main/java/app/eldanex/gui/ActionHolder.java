/*
 * Combines a one-line styled label and a link into a selector row that also accepts drops. The
 * label text comes from the supplier first and, when that is empty, from the LabelSource through
 * describe. updateLabel recomputes both the label and the link, and runs again after
 * setLabelSource and after every accepted drop. The link's text follows the current ActionKind,
 * which setAction and setHint change. A drop carries only a string key, and the list is fetched
 * from DragDataRegistry, so the drag source must register its data there under that key.
 */
package app.eldanex.gui;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

import app.utils.DragDataRegistry;
import app.utils.export.LabelSource;
import t3.utils.swt.ChatTextView;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A source or target selector: a label naming what is selected and a link ("Select source",
 * "Change target", ...) that runs the action, usually a selection dialog. Nodes dragged from the
 * connection tree can be dropped on it; the dropped list goes to the drop handler.
 */
public class ActionHolder extends Composite {

	private final Supplier<StyledString> labelSupplier;
	private final ChatTextView label;
	final Link linkLabel;
	/** The control a drop-down menu opens under: the link. */
	final Control control;
	/** What selecting the link runs; may be null. */
	final Runnable action;
	/** True while a drag is over this holder. */
	boolean dragActive;
	private ActionKind kind;
	/**
	 * Null until setLabelSource is called; while it is null, an empty supplier text leaves the
	 * label empty.
	 */
	private LabelSource labelSource;

	/**
	 * @param parent        parent composite
	 * @param action        what the link offers at first
	 * @param labelSupplier the label text; an empty text falls back to the label source
	 * @param onAction      runs when the link is selected
	 * @param onDrop        gets the list of nodes dropped from the connection tree
	 */
	public ActionHolder(Composite parent, ActionKind action, Supplier<StyledString> labelSupplier, Runnable onAction,
			Consumer<List> onDrop) {
		super(parent, SWT.NONE);
		this.kind = action;
		this.action = onAction;
		this.labelSupplier = labelSupplier;
		// Two columns: the label takes the extra width and the link sits at the right end.
		setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).spacing(8, 0).create());

		label = new ChatTextView(this, SWT.SINGLE);
		label.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());

		linkLabel = new Link(this, SWT.NONE);
		control = linkLabel;
		linkLabel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.CENTER).create());
		// onAction is checked for null on each selection, so a holder can be built without an
		// action.
		linkLabel.addListener(SWT.Selection, e -> {
			if (onAction != null) {
				onAction.run();
			}
		});

		// Without a drop handler no DropTarget is made, so nothing can be dropped on the holder.
		if (onDrop != null) {
			addDropSupport(onDrop);
		}
		// Fills the label and the link text once at the end, after every control exists; otherwise
		// the link would show no text until the first update.
		updateLabel();
	}

	private void addDropSupport(Consumer<List> onDrop) {
		DropTarget target = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
		// Only text transfers are accepted; the text is the registry key, not the data.
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			@Override
			public void dragEnter(DropTargetEvent event) {
				// A default operation is turned into a copy, so the drag shows and performs a
				// copy.
				if (event.detail == DND.DROP_DEFAULT) {
					event.detail = DND.DROP_COPY;
				}
			}

			@Override
			public void drop(DropTargetEvent event) {
				// Only the registry key travels in the drag; the nodes are looked up by it.
				Object data = event.data instanceof String key ? DragDataRegistry.get(key) : null;
				// A missing key, an unknown key, or data that is not a List is ignored, and the
				// label stays as it is.
				if (data instanceof List list) {
					onDrop.accept(list);
					updateLabel();
				}
			}
		});
	}

	public ActionKind getAction() {
		return kind;
	}

	/** Changes the text of the link, e.g. from "Select source" to "Change source". */
	public void setAction(ActionKind action) {
		this.kind = action;
		if (!isDisposed()) {
			// A Link shows only text inside <a> tags as clickable; layout(true) resizes the row to
			// the new text's width.
			linkLabel.setText("<a>" + action.getText() + "</a>");
			layout(true);
		}
	}

	/** Same as {@link #setAction(ActionKind)}. */
	public void setHint(ActionKind action) {
		setAction(action);
	}

	/** Same as {@link #setLabelSource(LabelSource)}. */
	public void setHintSource(LabelSource labelSource) {
		setLabelSource(labelSource);
	}

	public LabelSource getLabelSource() {
		return labelSource;
	}

	/** Sets what the label describes when the label supplier gives no text, and shows it. */
	public void setLabelSource(LabelSource labelSource) {
		this.labelSource = labelSource;
		updateLabel();
	}

	/** Recomputes the label and the link text. */
	public void updateLabel() {
		// Guards calls that arrive after the holder is disposed, such as a late drop.
		if (isDisposed()) {
			return;
		}
		StyledString text = labelSupplier == null ? null : labelSupplier.get();
		// The supplier wins whenever it returns non-empty text; the label source is only the
		// fallback.
		if ((text == null || text.length() == 0) && labelSource != null) {
			text = describe(labelSource);
		}
		label.setStyledText(text == null ? new StyledString() : text);
		// The tooltip repeats the full text, which a narrow single-line label may cut off.
		label.setToolTipText(label.getText());
		linkLabel.setText("<a>" + kind.getText() + "</a>");
		layout(true);
	}

	/**
	 * What the label source says: its styled description, else the names of the chosen
	 * collections, else "connection > database > collection" (leaving out parts that are not set),
	 * else its empty-selection text in the hint style.
	 */
	private static StyledString describe(LabelSource source) {
		// For example, with no description and no source names, connection "local", no database
		// and collection "users" give "local > users".
		StyledString styled = source.getStyledDescription();
		if (styled != null && styled.length() > 0) {
			return styled;
		}
		String names = source.getSourceNames();
		if (names != null && !names.isEmpty()) {
			return new StyledString(names);
		}
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { source.getConnectionName(), source.getDatabaseName(), source.getCollectionName() }) {
			if (part == null || part.isEmpty()) {
				continue;
			}
			if (text.length() > 0) {
				text.append(" > ");
			}
			text.append(part);
		}
		if (text.length() > 0) {
			return new StyledString(text.toString());
		}
		// The empty message comes before the placeholder; when both are null the label shows
		// nothing.
		String empty = source.getEmptyMessage() != null ? source.getEmptyMessage() : source.getPlaceholderText();
		return empty == null ? new StyledString() : new StyledString(empty, StyledString.QUALIFIER_STYLER);
	}
}
