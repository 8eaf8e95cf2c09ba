package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.gui.ActionMenuItem;

/**
 * Each time the menu is shown, enables the edit and delete items only when the stages panel has a
 * selected stage. The check repeats on every opening, so the items follow the current selection.
 */
class StageMenuAdapter extends MenuAdapter {
  final ActionMenuItem editItem;
  final ActionMenuItem deleteItem;
  final StageListPanel stagesPanel;

  StageMenuAdapter(
      StageListPanel stagesPanel,
      ActionMenuItem editItem,
      ActionMenuItem deleteItem) {
    this.stagesPanel = stagesPanel;
    this.editItem = editItem;
    this.deleteItem = deleteItem;
  }

  @Override
  public void menuShown(MenuEvent e) {
    StageEntry stage = stagesPanel.getSelectedStage();
    editItem.setEnabled(stage != null);
    deleteItem.setEnabled(stage != null);
  }
}
