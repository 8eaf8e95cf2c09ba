package t3.eldanex.gui.aggregation;

import org.eclipse.jface.viewers.ICheckStateProvider;

/**
 * Supplies checkbox states to the stage viewer: an element is checked exactly when its StageEntry
 * is enabled and is never grayed. Elements must be StageEntry instances for the cast to succeed.
 */
class StageCheckStateProvider implements ICheckStateProvider {
  final StageListPanel stagesPanel;

  StageCheckStateProvider(StageListPanel stagesPanel) {
    this.stagesPanel = stagesPanel;
  }

  public boolean isChecked(Object element) {
    return ((StageEntry) element).isEnabled();
  }

  public boolean isGrayed(Object element) {
    return false;
  }
}
