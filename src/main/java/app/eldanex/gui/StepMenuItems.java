/*
 * Immutable holder of three View menu items, set once in the constructor and read through getters;
 * nothing here checks them for null.
 */
package app.eldanex.gui;

import t3.utils.gui.ActionMenuItem;

/**
 * The step into / step out items of the View menu.
 */
class StepMenuItems {

	private final ActionMenuItem stepIntoColumnItem;

	private final ActionMenuItem stepIntoCellItem;

	private final ActionMenuItem stepOutItem;

	StepMenuItems(ActionMenuItem stepIntoColumnItem, ActionMenuItem stepIntoCellItem, ActionMenuItem stepOutItem) {
		this.stepIntoColumnItem = stepIntoColumnItem;
		this.stepIntoCellItem = stepIntoCellItem;
		this.stepOutItem = stepOutItem;
	}

	ActionMenuItem getStepIntoColumnItem() {
		return stepIntoColumnItem;
	}

	ActionMenuItem getStepIntoCellItem() {
		return stepIntoCellItem;
	}

	ActionMenuItem getStepOutItem() {
		return stepOutItem;
	}
}
