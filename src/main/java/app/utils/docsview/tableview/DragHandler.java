package app.utils.docsview.tableview;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;

import app.utils.DragDataSource;

/**
 * Turns on the selection toggle for the drag when it was off, and restores it if the drag is
 * cancelled.
 */
class DragHandler extends DragDataSource {
  /** Parent class owning this drag handler. */
  final TableViewController owner;

  /**
   * Construct drag handler.
   *
   * @param controller Parent controller.
   * @param supplier Supplier passed to the drag source.
   */
  DragHandler(TableViewController controller, Supplier supplier) {
    super(supplier);

    owner = controller;
  }

  @Override
  public void dragStart(DragSourceEvent event) {
    if (event != null) {
      if (!this.owner.selectionToggle.isSelected()) {
        this.owner.selectionToggle.toggle();
        hadSelection = false;
      } else {
        hadSelection = true;
      }
    }
  }

  public void dragFinished(DragSourceEvent event) {
    // Only a cancelled drag that turned the toggle on reverts it; completed drops leave it on.
    if (event.detail == DND.DROP_NONE && !hadSelection) { // only on cancel
      this.owner.selectionToggle.toggle();
    }
  }
}
