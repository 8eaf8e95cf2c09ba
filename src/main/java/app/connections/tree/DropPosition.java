/*
 * Where a dragged node is placed relative to its drop target.
 */
package app.connections.tree;

public enum DropPosition {
  BEFORE,
  ON,
  AFTER,
  AS_FIRST_CHILD
}
