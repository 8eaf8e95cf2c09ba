/*
 * Enum of the three modes a role dialog runs in: adding a role, editing one, or viewing one
 * read-only.
 */
package t3.eldanex.gui.security.roles;

/**
 * What the role dialog of the connection tree does with its role: add a new one, edit a
 * user-defined one, or show a built-in one without changes (roles as servers since 2.6 keep them).
 */
public enum EditMode {
	ADD_NEW_2_6,
	EDIT_2_6,
	VIEW_2_6
}
