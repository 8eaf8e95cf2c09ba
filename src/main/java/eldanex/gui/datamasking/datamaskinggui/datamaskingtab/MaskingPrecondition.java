/*
 * Names the actions whose availability MaskingTreeView.isActionAllowed decides from the current
 * selection.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public enum MaskingPrecondition {
    EDIT_MASKING,
    ADD_CHILD,
    ADD_SIBLING,
    REMOVE_MASKING,
    MOVE_UP,
    MOVE_DOWN
}
