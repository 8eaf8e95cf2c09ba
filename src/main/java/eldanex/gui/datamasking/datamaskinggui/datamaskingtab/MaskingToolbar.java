/*
 * Builds the editor for one masking unit's rules: a title row, a toolbar of rule actions, and a
 * sash that puts the rule tree on the left and the technique panel on the right. One
 * MaskingController is created first, and every tool item, menu, shortcut and double-click goes
 * through it. The tree and the panel share that controller. Selecting a node in the tree updates
 * the button states and loads that node into the tree's editor. Changes to the unit from elsewhere
 * come back through a model listener that refreshes the tree asynchronously until this composite
 * is disposed.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.datamasking.datamaskinggui.methods.MaskingTabPanel;
import t3.utils.gui.ModelChangeListener;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.SwtUtils;

/**
 * The masking rules of one unit: the buttons of the rule tree's actions, the tree of the
 * collection's fields with their techniques, and the editor of the chosen rule's technique.
 */
public class MaskingToolbar extends Composite {

	private final MaskingItem unit;


	final MaskingController controller;

	final MaskingTreeView treeView;

	final MaskingTabPanel methodPanel;

	ToolItem editButton;

	ToolItem addChildButton;

	ToolItem addSiblingButton;

	ToolItem moveUpButton;

	ToolItem moveDownButton;

	ToolItem removeButton;

	/** The unit tab of a data masking tab: the target collection ("database.collection") is typed here. */
	Text targetText;

	/**
	 * Used inside a data masking tab: the target collection becomes an editable field, and every
	 * rule change marks the tab's job as changed.
	 */
	MaskingToolbar(Composite parent, MaskingItem unit, DataMaskingTab tab) {
		this(parent, unit, () -> tab.job.notifyChanged(), true);
	}

	/**
	 * @param changed told after each change of the rules
	 */
	public MaskingToolbar(Composite parent, MaskingItem unit, Runnable changed) {
		// Here the target is shown read-only in the title, and changes are reported only to the
		// given callback.
		this(parent, unit, changed, false);
	}

	private MaskingToolbar(Composite parent, MaskingItem unit, Runnable changed, boolean withTarget) {
		super(parent, SWT.NONE);
		this.unit = unit;
		setLayout(new GridLayout(1, false));

		Composite titleRow = new Composite(this, SWT.NONE);
		titleRow.setLayout(new GridLayout(2, false));
		titleRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Label title = new Label(titleRow, SWT.NONE);
		MaskingUnitConfig config = unit.getConfig();
		// With an editable target, the title ends after the arrow, because the target text field
		// placed next to it shows the target.
		title.setText(config.getDatabase() + "." + config.getCollection() + "  \u2192  "
				+ (withTarget ? "" : config.getTargetDatabase() + "." + config.getTargetCollection()));
		if (withTarget) {
			targetText = new Text(titleRow, SWT.BORDER);
			GridData targetData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			targetData.widthHint = 300;
			targetText.setLayoutData(targetData);
			targetText.setToolTipText("The collection the masked documents are written to (database.collection)");
			targetText.setText(config.getTargetDatabase() + "." + config.getTargetCollection());
			// Each keystroke rewrites the config's target and reports a change. The text is split
			// at the first dot, so "db.coll.x" becomes database "db" and collection "coll.x". With
			// no dot, indexOf gives -1, so the whole text becomes the collection and the current
			// target database is kept.
			targetText.addListener(SWT.Modify, e -> {
				String target = targetText.getText().trim();
				int dot = target.indexOf('.');
				config.setTarget(dot < 0 ? config.getTargetDatabase() : target.substring(0, dot), target.substring(dot + 1));
				changed.run();
			});
		}

		// The controller must exist before the tool items, since each listener is given it at
		// construction.
		controller = new MaskingController(unit, changed);
		ToolBar bar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
		editButton = item(bar, "Edit", IconName.Edit, new EditMaskingListener(controller));
		addChildButton = item(bar, "Add child", IconName.AddChildMapping, new AddChildListener(controller));
		addSiblingButton = item(bar, "Add sibling", IconName.AddSiblingMapping, new AddSiblingListener(controller));
		moveUpButton = item(bar, "Move up", IconName.MoveUp, new MoveUpListener(controller));
		moveDownButton = item(bar, "Move down", IconName.MoveDown, new MoveDownListener(controller));
		removeButton = item(bar, "Remove", IconName.Delete, new RemoveMaskingListener(controller));

		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The panel is created before the tree because the tree is built with it. moveAbove then
		// makes the tree the first child, so the SashForm lays it out on the left.
		methodPanel = new MaskingTabPanel(sash, controller);
		treeView = new MaskingTreeView(sash, methodPanel);
		treeView.moveAbove(methodPanel);
		// The sash splits 3:2, so the tree gets about 60% of the width and the panel 40%.
		sash.setWeights(3, 2);
		// The controller gets the tree only after the tree exists. Actions run before this line
		// would find no tree.
		controller.setTreeView(treeView);

		DataMaskingMenus.createMenu(controller, treeView);
		DataMaskingMenus.registerShortcuts(controller, treeView);
		DataMaskingMenus.attachDoubleClick(controller, treeView);
		ButtonStateListener buttons = new ButtonStateListener(this);
		treeView.getViewer().addSelectionChangedListener(buttons);
		// A single selected node loads into the editor. On an empty or multiple selection,
		// whatever getSingleSelectedElement returns is passed on as it is.
		treeView.getViewer().addSelectionChangedListener(e -> treeView.getEditor().edit(treeView.getSingleSelectedElement()));
		// This fires the button listener once with an empty selection, so the tool items start in
		// their nothing-selected state before the user clicks anything.
		buttons.selectionChanged(new org.eclipse.jface.viewers.SelectionChangedEvent(treeView.getViewer(),
				org.eclipse.jface.viewers.StructuredSelection.EMPTY));

		// A model change can arrive on any thread, so the refresh is posted to the UI thread and
		// skipped once this composite is disposed.
		ModelChangeListener rebound = model -> SwtUtils.runAsyncIfAlive(this, this::refresh);
		unit.addListener(rebound);
		// The listener is removed on dispose so the unit stops calling into a dead widget tree.
		addDisposeListener(e -> unit.removeListener(rebound));
		treeView.setRootInput(unit.getRule());
	}

	/**
	 * Creates a push tool item with text and icon, and wires the given listener to its selection
	 * event.
	 */
	private static ToolItem item(ToolBar bar, String text, IconName icon, org.eclipse.swt.events.SelectionListener listener) {
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setText(text);
		item.setImage(IconFactory.getImage(icon));
		item.addSelectionListener(listener);
		return item;
	}

	public MaskingItem getUnit() {
		return unit;
	}

	/** Shows the unit's current rules. */
	void refresh() {
		Object input = treeView.getViewer().getInput();
		// The viewer's input is an array whose first element is the root rule, as the cast
		// expects. When the unit holds a different rule object, the root is set again. Otherwise
		// only the existing nodes are refreshed.
		if (input == null || ((Object[]) input)[0] != unit.getRule()) {
			treeView.setRootInput(unit.getRule());
		} else {
			treeView.refresh();
		}
	}

	public MaskingTreeView getTreeView() {
		return treeView;
	}

	/** Writes the changes of the technique editor not yet applied into the rules. */
	public void applyPendingEdits() {
		treeView.applyPendingEdits();
	}
}
