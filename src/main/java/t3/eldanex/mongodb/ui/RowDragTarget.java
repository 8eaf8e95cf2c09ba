/*
 * Tracks which RowControl of a ValuePanel a drag targets, storing targetRow and lastRow on the
 * panel and redrawing it; the Consumer goes to the ConsumerDropTargetAdapter base. It follows the
 * same steps as ItemDragTarget, but for value rows.
 */
package t3.eldanex.mongodb.ui;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.ConsumerDropTargetAdapter;
import t3.utils.swt.SwtUtils;

class RowDragTarget extends ConsumerDropTargetAdapter
{
  final ValuePanel view;
  
  RowDragTarget(ValuePanel view, Consumer refresher) {
    super(refresher);
    
    this.view = view;
  }

  public void dragEnter(DropTargetEvent event) {
    // An empty panel has no row to target, so it is only redrawn.
    if (this.view.rows.isEmpty())
    {
      this.view.redraw();
      
      return;
    }
    
    // Dragging above the first row targets the first row
    if (((RowControl)this.view.rows.get(0)).toDisplay(0, 0).y > event.y)
    {
      this.view.targetRow = (RowControl)this.view.rows.get(0);
      this.view.lastRow = this.view.targetRow;
      this.view.pendingUpdates.add(this.view);
      this.view.redraw();
    }
    else if (!SwtUtils.isValid(this.view.lastRow))
    {
      this.view.targetRow = this.view.lastRow;
      this.view.pendingUpdates.add(this.view);
      this.view.redraw();
    }
  }

  public void dragLeave(DropTargetEvent event) {
    if (!this.view.isHoveredBy(this.view)) {
      return;
    }
    
    // Leaving saves the current target in lastRow before clearing it, and only while the panel is
    // its own hover target.
    this.view.lastRow = this.view.targetRow;
    this.view.targetRow = null;
    this.view.redraw();
  }
}
