/*
 * Makes an ItemWidget a drop target: it highlights on a text drag over a writable model, restores
 * its parent's background on leave and, on drop, resolves the String key through DragDataRegistry.
 * A list of DocumentEventListener adds one field per non-null entry by its path, while a SortRow
 * is passed to the controller's select. The handlers share hover and drag-source state through the
 * owner's controller and each ends by redrawing it.
 */
package t3.eldanex.mongodb.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;

import app.utils.DragDataRegistry;
import dbdoc.utils.document.DocumentEventListener;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;

class ItemDropTargetListener extends DropTargetAdapter
{
  final ItemWidget owner;
  
  ItemDropTargetListener(ItemWidget owner) {
    this.owner = owner;
  }

  public void dragEnter(DropTargetEvent event)
  {
    if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && !this.owner.controller.getModel().isReadOnly())
    {
      this.owner.setBackground(ColorFactory.highlightBackground());
      this.owner.setForeground(ColorFactory.highlightForeground());
      // setColors receives the values read back from the widget, so it gets whatever colours the
      // widget reports after the two set calls.
      this.owner.setColors(this.owner.getBackground(), this.owner.getForeground());
    }
    
    this.owner.controller.setHoverTarget(this.owner);
    this.owner.controller.setDragSource(this.owner.controller.getDragSource());
    this.owner.controller.highlight(this.owner);
    this.owner.controller.redraw();
  }
  
  public void dragLeave(DropTargetEvent event) {
    if (!this.owner.controller.getModel().isReadOnly())
    {
      this.owner.setBackground(this.owner.getParent().getBackground());
      // The foreground falls back to the system black colour when the theme gives no text colour.
      this.owner.setColors(this.owner.getBackground(), Theme.resolveColor("text", this.owner.getDisplay().getSystemColor(SWT.COLOR_BLACK)));
    }
    
    // Only the controller's current hover target clears the hover state, so a leave from an older
    // widget doesn't reset a widget entered later.
    if (!this.owner.controller.isHoveredBy(this.owner)) {
      return;
    }

    this.owner.controller.setHoverTarget((PaintedLabel)null);
    this.owner.controller.setDragSource(this.owner);
    this.owner.controller.redraw();
  }

  @SuppressWarnings("unchecked")
  public void drop(DropTargetEvent event) {
    if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String)
    {
      Object result = DragDataRegistry.get((String)event.data);
      if ((result instanceof List))
      {
        try
        {
          List<DocumentEventListener> items = (List<DocumentEventListener>)result;

          for (DocumentEventListener item : items) {
            if (item != null) this.owner.controller.addField(item.getPath());
          }
          
        } catch (ClassCastException e) {
        }
      } else if ((result instanceof SortRow)) {
        this.owner.controller.setHoverTarget(this.owner);
        this.owner.controller.select((SortRow)result);
      }
    }

    this.owner.controller.setHoverTarget((PaintedLabel)null);
    this.owner.controller.endDrag();
    this.owner.controller.redraw();
  }
}
