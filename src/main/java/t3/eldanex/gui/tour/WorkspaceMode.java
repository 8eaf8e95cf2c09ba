/*
 * Workspace kinds a tour reports through getKind, for example INTELLISHELL.
 */
package t3.eldanex.gui.tour;

public enum WorkspaceMode{
  COLLECTION,
  INTELLISHELL,
  SQL,
  AGGREGATION;
}
