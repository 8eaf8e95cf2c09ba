/*
 * Tracks which ConditionRow of an ItemPanel a drag targets, writing targetItem and lastTarget on
 * the panel and asking it to refresh its drag state; the Consumer goes to the
 * ConsumerDropTargetAdapter base. Entering above the first row selects that row, and leaving
 * clears the target while keeping it in lastTarget.
 */
package t3.eldanex.mongodb.ui;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;

import app.utils.ConsumerDropTargetAdapter;
import t3.utils.swt.SwtUtils;

class ItemDragTarget extends ConsumerDropTargetAdapter
{
  final ItemPanel panel;
  
  ItemDragTarget(ItemPanel panel, Consumer refresher) {
    super(refresher);
    
    this.panel = panel;
  }

  public void dragEnter(DropTargetEvent event) {
    // With no items there is nothing to target, so only the drag state is refreshed.
    if (this.panel.items.isEmpty())
    {
      this.panel.refreshDragState();
      
      return;
    }
    
    // Dragging above the first item targets the first item
    if (((ConditionRow)this.panel.items.get(0)).toDisplay(0, 0).y > event.y)
    {
      this.panel.targetItem = (ConditionRow)this.panel.items.get(0);
      this.panel.lastTarget = this.panel.targetItem;
      this.panel.pendingUpdates.add(this.panel.dragTarget);
      this.panel.refreshDragState();
    }
    else if (!SwtUtils.isValid(this.panel.lastTarget))
    {
      this.panel.targetItem = this.panel.lastTarget;
      this.panel.pendingUpdates.add(this.panel.dragTarget);
      this.panel.refreshDragState();
    }
  }

  public void dragLeave(DropTargetEvent event) {
    if (!this.panel.isHoveredBy(this.panel.dragTarget)) {
      return;
    }
    this.panel.lastTarget = this.panel.targetItem;
    this.panel.targetItem = null;
    this.panel.refreshDragState();
  }
}
