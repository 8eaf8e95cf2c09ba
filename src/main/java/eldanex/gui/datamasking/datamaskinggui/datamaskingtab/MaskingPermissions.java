/*
 * Plain flags with no checks of their own; MaskingEditor reads isRuleLocked to decide whether the
 * technique control may be edited.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * What may be changed on an element of the masking rule tree: a locked rule keeps its technique,
 * a locked group keeps its fields. Nothing is locked unless set.
 */
public class MaskingPermissions {

	private boolean ruleLocked;

	private boolean groupLocked;

	public boolean isRuleLocked() {
		return ruleLocked;
	}

	public void setRuleLocked(boolean ruleLocked) {
		this.ruleLocked = ruleLocked;
	}

	public boolean isGroupLocked() {
		return groupLocked;
	}

	public void setGroupLocked(boolean groupLocked) {
		this.groupLocked = groupLocked;
	}
}
