/*
 * A Composite on a tab folder that binds one ImportUnit to editors. The text fields and the combo
 * write straight into the unit on each change, and refresh() rebuilds the tree from the unit's
 * mapping. Each tree item carries a Field record that tells the actions which group holds the
 * selected node and under which pair, so rename and remove edit that group's child list in place.
 * After any tree edit, changed() rebuilds the tree, shows the owner's validation messages below it
 * and notifies the change listener the owner set.
 */
package t3.eldanex.gui.sqlmigration;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.export.DocumentClashMode;
import app.utils.gui.dialogs.MessageBoxes;
import t3.sqlnosql.jdbc.ForeignKey;
import t3.utils.migration.ImportUnit;
import t3.utils.migration.TableSource;
import t3.utils.migration.UnitBuilder;
import t3.utils.model.ColumnNode;
import t3.utils.model.GroupNode;
import t3.utils.model.MappingNode;
import t3.utils.model.JoinNode;
import t3.utils.validation.ErrorList;
import t3.utils.validation.ValidationMessage;

/**
 * Edits one unit of the migration tab: its target and write mode, and its mapping as a tree of
 * fields, where related tables can be embedded through their foreign keys and fields renamed or
 * removed. The mapping is checked after each change.
 */
class UnitTab extends Composite {

	private final ImportUnit unit;

	private final SqlImportTab owner;

	private final Tree tree;

	private final Label problems;

	/**
	 * Defaults to a no-op, so edits made before setChangeListener is called need no null check.
	 */
	private Runnable changeListener = () -> {
	};

	/** What a tree item shows: a field of a group, or the root (no parent). */
	private record Field(GroupNode parent, Pair<String, MappingNode> pair, MappingNode node) {
	}

	UnitTab(CTabFolder tabFolder, ImportUnit unit, SqlImportTab owner) {
		super(tabFolder, SWT.NONE);
		this.unit = unit;
		this.owner = owner;
		// Six columns hold the three label-and-editor pairs on the first row; the tree, the
		// buttons and the problems label each span all six.
		setLayout(new GridLayout(6, false));

		new Label(this, SWT.NONE).setText("Database:");
		Text database = new Text(this, SWT.BORDER);
		database.setText(unit.getDatabase() == null ? "" : unit.getDatabase());
		database.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData) database.getLayoutData()).widthHint = 150;
		// Every keystroke writes the trimmed text to the unit, so a blank field sets an empty
		// string, not null.
		database.addListener(SWT.Modify, e -> {
			unit.setDatabase(database.getText().trim());
			changeListener.run();
		});
		new Label(this, SWT.NONE).setText("Collection:");
		Text collection = new Text(this, SWT.BORDER);
		collection.setText(unit.getCollection() == null ? "" : unit.getCollection());
		collection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData) collection.getLayoutData()).widthHint = 150;
		collection.addListener(SWT.Modify, e -> {
			unit.setCollection(collection.getText().trim());
			changeListener.run();
		});
		new Label(this, SWT.NONE).setText("Write mode:");
		Combo writeMode = new Combo(this, SWT.READ_ONLY);
		for (DocumentClashMode mode : DocumentClashMode.values()) {
			writeMode.add(mode.toString());
		}
		// The combo items are added in enum order, so a write mode's ordinal is its index; the
		// selection listener below relies on the same order.
		writeMode.select(unit.getWriteMode().ordinal());
		writeMode.addListener(SWT.Selection, e -> {
			unit.setWriteMode(DocumentClashMode.values()[writeMode.getSelectionIndex()]);
			changeListener.run();
		});

		tree = new Tree(this, SWT.BORDER | SWT.FULL_SELECTION);
		tree.setHeaderVisible(true);
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		TreeColumn field = new TreeColumn(tree, SWT.NONE);
		field.setText("Field");
		field.setWidth(250);
		TreeColumn source = new TreeColumn(tree, SWT.NONE);
		source.setText("Value");
		source.setWidth(350);

		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(3, true));
		buttons.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
		button(buttons, "Embed related table...", this::embed);
		button(buttons, "Rename field...", this::rename);
		button(buttons, "Remove field", this::remove);

		problems = new Label(this, SWT.WRAP);
		problems.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		// refresh needs both tree and problems assigned, so it runs last.
		refresh();
	}

	private static void button(Composite parent, String text, Runnable action) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.addListener(SWT.Selection, e -> action.run());
	}

	ImportUnit getUnit() {
		return unit;
	}

	void setChangeListener(Runnable changeListener) {
		this.changeListener = changeListener;
	}

	/** The SQL connection came or went: the mapping is checked again. */
	void onConnectionChanged() {
		if (!isDisposed()) {
			refresh();
		}
	}

	private void refresh() {
		// The tree is rebuilt from scratch, so selection is lost on every refresh; all items are
		// expanded again afterwards.
		tree.removeAll();
		TreeItem root = new TreeItem(tree, SWT.NONE);
		// The root has no parent and no pair, which is what keeps rename and remove away from it.
		show(root, new Field(null, null, unit.getMapping().getRoot()));
		root.setText(0, "document");
		expand(root);
		// Only this unit's mapping is validated; the error messages are joined one per line, and
		// an empty list clears the label.
		ErrorList errors = owner.validateUnits(unit.getMapping());
		problems.setText(((List<ValidationMessage>) errors.copyErrors()).stream().map(ValidationMessage::getMessage).collect(Collectors.joining("\n")));
		layout(true);
	}

	/**
	 * Column 1 depends on the node type: a column shows dataset.column, a join shows its target in
	 * brackets for an array or braces for a single document, and a group shows "{ }". Joins and
	 * groups recurse into their children.
	 */
	private void show(TreeItem item, Field field) {
		item.setData(field);
		if (field.pair() != null) {
			item.setText(0, field.pair().getKey());
		}
		MappingNode node = field.node();
		if (node instanceof ColumnNode c) {
			item.setText(1, c.getReference().getDatasetName() + "." + c.getReference().getColumnName());
		} else if (node instanceof JoinNode t) {
			item.setText(1, (t.isArray() ? "[ " : "{ ") + t.getJoin().getTarget().getName() + (t.isArray() ? " ]" : " }"));
			// A join's children come from its child node, which children() only walks when that
			// node is a group.
			children(item, t.getChild());
		} else if (node instanceof GroupNode) {
			item.setText(1, "{ }");
			children(item, node);
		}
	}

	private void children(TreeItem item, MappingNode node) {
		if (node instanceof GroupNode group) {
			// The pair is used raw, so its value is cast to MappingNode.
			for (Pair pair : group.getChildren()) {
				show(new TreeItem(item, SWT.NONE), new Field(group, pair, (MappingNode) pair.getValue()));
			}
		}
	}

	private static void expand(TreeItem item) {
		item.setExpanded(true);
		for (TreeItem child : item.getItems()) {
			expand(child);
		}
	}

	private Field selected() {
		// Only the first selected item counts; the tree is created without SWT.MULTI.
		return tree.getSelectionCount() == 0 ? null : (Field) tree.getSelection()[0].getData();
	}

	private void changed() {
		refresh();
		changeListener.run();
	}

	/** Embeds a table related to the selected table by a foreign key. */
	private void embed() {
		Field field = selected();
		// Only a selected join whose target is a table source and whose child is a group can take
		// an embedded table; anything else gets the hint message.
		if (field == null || !(field.node() instanceof JoinNode node) || !(node.getJoin().getTarget() instanceof TableSource table)
				|| !(node.getChild() instanceof GroupNode group)) {
			MessageBoxes.showInfo(getShell(), "Embed related table", "Select the document or an embedded table first.");
			return;
		}
		// A null schema cache is treated as having no connection.
		if (owner.getSchemaCache() == null) {
			MessageBoxes.showInfo(getShell(), "Not connected", "Connect to the SQL database first.");
			return;
		}
		List<ForeignKey> keys = owner.getSchemaCache().getForeignKeys(table.getTableRef());
		if (keys.isEmpty()) {
			MessageBoxes.showInfo(getShell(), "Embed related table", "No table is related to " + table.getDisplayName() + " by a foreign key.");
			return;
		}
		KeyDialog dialog = new KeyDialog(getShell(), keys);
		// OK with no key chosen does nothing, just like Cancel.
		if (dialog.open() == Window.OK && dialog.key != null) {
			// The new embedding goes into the selected join's group, for that join's table; the
			// tree is then rebuilt and the owner notified.
			new UnitBuilder(owner.getSchemaCache()).embed(unit.getMapping(), group, table, dialog.key);
			changed();
		}
	}

	private void rename() {
		Field field = selected();
		// With nothing selected, or with the root selected, there is nothing to rename.
		if (field == null || field.parent() == null) {
			return;
		}
		// The validator only rejects blank names; a name equal to a sibling's is accepted here and
		// left to validation.
		InputDialog dialog = new InputDialog(getShell(), "Rename field", "Field name:", field.pair().getKey(), s -> s.isBlank() ? "Enter a name" : null);
		if (dialog.open() == Window.OK) {
			List<Pair> fields = field.parent().getChildren();
			// Replacing the pair at its index keeps the field's position; indexOf finds the very
			// pair the item was built from, which is still in the list because the tree is rebuilt
			// after every edit.
			fields.set(fields.indexOf(field.pair()), new Pair<>(dialog.getValue().trim(), field.node()));
			changed();
		}
	}

	private void remove() {
		Field field = selected();
		if (field != null && field.parent() != null) {
			// Removing a join's pair drops the embedded table and everything under it.
			field.parent().getChildren().remove(field.pair());
			changed();
		}
	}

	/** Picks one of the foreign keys. */
	private static final class KeyDialog extends Dialog {

		private final List<ForeignKey> keys;

		private org.eclipse.swt.widgets.List list;

		/**
		 * Null until OK is pressed, and it stays null on Cancel.
		 */
		ForeignKey key;

		KeyDialog(Shell shell, List<ForeignKey> keys) {
			super(shell);
			this.keys = keys;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Embed related table");
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
			list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			keys.forEach(k -> list.add(k.toString()));
			// The first key is preselected, so OK without a click picks it; embed opens this
			// dialog only when there is at least one key.
			list.select(0);
			return area;
		}

		@Override
		protected void okPressed() {
			// With no list selection the key stays null, which embed treats like Cancel.
			key = list.getSelectionIndex() < 0 ? null : keys.get(list.getSelectionIndex());
			super.okPressed();
		}
	}
}
