/*
 * Checks a typed document count for a JFace input dialog and returns null when it is valid or an
 * error message otherwise. For example "5" passes, "0" fails the range check, and "abc" or a value
 * beyond int fails parsing.
 */
package app.eldanex.gui;

import org.eclipse.jface.dialogs.IInputValidator;

class DocumentCountValidator implements IInputValidator {
  final AppWindow owner;

  DocumentCountValidator(AppWindow owner) {
    this.owner = owner;
  }

  @Override
  public String isValid(String value) {
    try {
      int val = Integer.parseInt(value);
      if (val <= 0)
        return "At least 1 document needs to be loaded";
    }
    catch (NumberFormatException nfe) {
      return "Invalid input";
    }
    return null;
  }
}
