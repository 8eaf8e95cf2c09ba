/*
 * On selection, gives the text field's current text to the AI helper panel's consumer, but first
 * lets the panel's context deal with unsaved changes.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.CollectionTab;
import t3.eldanex.gui.aggregation.AggregationController;
import app.utils.MenuContributor;
import app.utils.PromptResult;
import t3.utils.navigation.NavigationHelper;

class SaveChangesSelectionListener extends SelectionAdapter {
  final AiHelperPanel panel;
  final Text textField;

  SaveChangesSelectionListener(AiHelperPanel aiHelperPanel, Text textField2) {
    panel = aiHelperPanel;
    textField = textField2;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    // For an aggregation context the user is prompted through NavigationHelper, and a cancelled
    // prompt stops the hand-off; the cast assumes the controller is a MenuContributor.
    if (panel.context instanceof AggregationController) {
      PromptResult promptResult = new PromptResult();
      promptResult.title = "Save Changes";
      NavigationHelper.checkUnsavedChanges((MenuContributor) panel.context, promptResult);
      if (promptResult.cancelled) {
        return;
      }
    } else if (panel.context instanceof CollectionTab) {
      // For a collection tab a true result stops the hand-off; any other context reaches the
      // consumer directly.
      if (((CollectionTab) panel.context).checkUnsavedChanges()) {
        return;
      }
    }
    panel.consumer.accept(textField.getText());
  }
}
