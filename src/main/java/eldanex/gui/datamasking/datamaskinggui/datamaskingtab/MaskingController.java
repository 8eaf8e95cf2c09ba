/*
 * Every tree edit goes through change or setMethod. Each pushes a copy of the unit's rules on the
 * undo stack before the edit runs, then refreshes the view, fires the unit's model event and runs
 * the callback. Undo and redo move snapshots between the two stacks by restoring into the live
 * rule object, so the unit keeps the same MaskingRuleWrapper. Actions are found by key in
 * runAction, and tab events go out to the listeners of each type. setTreeView must be called
 * before any change, undo, redo or dialog, since they all use the view.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddChildAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.AddSiblingAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.EditAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveDownAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.MoveUpAction;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.RemoveAction;

/**
 * Runs the actions of a unit's masking rule tree on its rules, keeps their undo and redo history
 * and passes the editors' events on to who listens.
 */
public class MaskingController {

	private final MaskingItem unit;

	private final Runnable changed;

	private MaskingTreeView treeView;

	/**
	 * Keyed by each action's actionKey; runAction ignores keys it does not hold.
	 */
	private final Map<String, Runnable> actions = new HashMap<>();

	private final Map<MaskingTabEventType, List<Consumer<Object>>> listeners = new EnumMap<>(MaskingTabEventType.class);

	/**
	 * Newest snapshot on top; each one is made with the copy constructor before a change.
	 */
	private final Deque<MaskingRuleWrapper> undoStack = new ArrayDeque<>();

	private final Deque<MaskingRuleWrapper> redoStack = new ArrayDeque<>();

	/** The rule whose technique the last undoable change set; its further settings join that change. */
	private String lastMethodPath;

	/**
	 * @param changed told after each change of the rules
	 */
	public MaskingController(MaskingItem unit, Runnable changed) {
		this.unit = unit;
		this.changed = changed;
		actions.put(EditAction.actionKey, new EditAction(this));
		actions.put(AddChildAction.actionKey, new AddChildAction(this));
		actions.put(AddSiblingAction.actionKey, new AddSiblingAction(this));
		actions.put(MoveUpAction.actionKey, new MoveUpAction(this));
		actions.put(MoveDownAction.actionKey, new MoveDownAction(this));
		actions.put(RemoveAction.actionKey, new RemoveAction(this));
	}

	void setTreeView(MaskingTreeView treeView) {
		this.treeView = treeView;
	}

	public MaskingTreeView getTreeView() {
		return treeView;
	}

	public MaskingRuleWrapper getRules() {
		return unit.getRule();
	}

	public void runAction(String key) {
		Runnable action = actions.get(key);
		if (action != null) {
			action.run();
		}
	}

	/**
	 * Makes an undoable change of the rules; the element it returns (if any) is selected.
	 */
	public void change(Supplier<MaskingElement> edit) {
		// Pending input from the editor is written into the rules first, so it is part of the
		// state the snapshot saves.
		treeView.applyPendingEdits();
		undoStack.push(new MaskingRuleWrapper(getRules()));
		// A new change ends any redo branch.
		redoStack.clear();
		// Ends the merging of technique settings, so the next setMethod starts its own undo step.
		lastMethodPath = null;
		MaskingElement element = edit.get();
		changed(element);
	}

	/** Sets the technique of a rule; successive settings of one rule undo as one change. */
	public void setMethod(MaskingElement element, DMConfigurationInfo method) {
		// Example: choosing a technique for address.street and then changing three of its settings
		// pushes one snapshot, and one undo goes back to before the technique was chosen. A
		// different path, or an empty undo stack, starts a new step.
		if (!element.getPath().equals(lastMethodPath) || undoStack.isEmpty()) {
			undoStack.push(new MaskingRuleWrapper(getRules()));
			redoStack.clear();
			lastMethodPath = element.getPath();
		}
		getRules().setMethod(element, method);
		// Unlike changed(), this neither reselects nor re-shows the editor, so the control being
		// typed into keeps its state.
		treeView.refresh();
		unit.fireModelChanged();
		changed.run();
	}

	/**
	 * With no element to select (after undo, after redo, or when an edit returns null), the whole
	 * viewer refreshes instead. Either way the editor then shows the single selected element, or
	 * null.
	 */
	private void changed(MaskingElement select) {
		if (select != null) {
			treeView.select(select);
		} else {
			treeView.getViewer().refresh();
		}
		treeView.getEditor().edit(treeView.getSingleSelectedElement());
		unit.fireModelChanged();
		changed.run();
	}

	public boolean canUndo() {
		return !undoStack.isEmpty();
	}

	public boolean canRedo() {
		return !redoStack.isEmpty();
	}

	public void undo() {
		step(undoStack, redoStack);
	}

	public void redo() {
		step(redoStack, undoStack);
	}

	private void step(Deque<MaskingRuleWrapper> from, Deque<MaskingRuleWrapper> to) {
		if (from.isEmpty()) {
			return;
		}
		// Saves the current state on the opposite stack first, so each undo can be redone and each
		// redo undone.
		to.push(new MaskingRuleWrapper(getRules()));
		// Restores into the same rule object rather than replacing it, so the unit and the tree
		// keep referring to it.
		getRules().restore(from.pop());
		lastMethodPath = null;
		changed(null);
	}

	/** Listens to the events of the given type. */
	public void on(MaskingTabEventType type, Consumer<Object> listener) {
		listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
	}

	public void fire(MaskingTabEventType type, Object data) {
		// Iterates over a copy, so a listener may add or remove listeners while being told.
		for (Consumer<Object> listener : new ArrayList<>(listeners.getOrDefault(type, List.of()))) {
			listener.accept(data);
		}
	}

	/**
	 * Asks the name of a new field of the group (null: a new group); null if the user cancels.
	 */
	public String askFieldName(MaskingGroup group) {
		// JFace runs the validator on each edit of the text; any non-null message disables OK.
		InputDialog dialog = new InputDialog(treeView.getShell(), "New field", "Field name:", "", name -> {
			if (name.trim().isEmpty()) {
				return "Enter the field name.";
			} else if (name.contains(".") || name.startsWith("$")) {
				return "A field name cannot contain '.' or start with '$'.";
			} else if (group != null && group.getChild(name.trim()) != null) {
				return "The field already exists.";
			}
			return null;
		});
		return dialog.open() == Window.OK ? dialog.getValue().trim() : null;
	}
}
