/*
 * Enumerates the masking tab's event kinds, each carrying a text label that toString returns.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

public enum MaskingTabEventType {
  TYPE_CHANGE("TYPE_CHANGE"),
  METHOD_CHANGE("METHOD_CHANGE"),
  METHOD_UPDATE("METHOD_UPDATE"),
  EXAMPLE_UPDATE("EXAMPLE_UPDATE"),
  CREATE_DIALOG("CREATE_DIALOG"),
  UPDATE_DIALOG("UPDATE_DIALOG");

  private final String description;

  MaskingTabEventType(String description) {
    this.description = description;
  }

  /**
   * Returns the stored label, which matches name() for every constant defined here.
   */
  @Override
  public String toString() {
    return this.description;
  }
}
