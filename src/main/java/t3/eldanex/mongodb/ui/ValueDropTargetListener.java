/*
 * Makes a BookmarkSentinel control inside a ValuePanel a drop target, with the panel holding
 * hover, drag-source and highlight state. Entering with a text drag on a writable model highlights
 * the control, and leaving restores the parent background and the theme text colour. A dropped
 * String key is resolved by DragDataRegistry: a list of DocumentEventListener adds each supported
 * field by path, while a ConditionEditor is passed to the panel's select.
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

class ValueDropTargetListener extends DropTargetAdapter
{
  final ValuePanel view;
  final BookmarkSentinel control;
  
  ValueDropTargetListener(BookmarkSentinel control, ValuePanel view) {
    this.control = control;
    this.view = view;
  }

  public void dragEnter(DropTargetEvent event)
  {
    if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && !this.view.getModel().isReadOnly())
    {
      control.setBackground(ColorFactory.highlightBackground());
      control.setForeground(ColorFactory.highlightForeground());
      control.setColors(control.getBackground(), control.getForeground());
    }
    
    this.view.setHoverTarget(control);
    this.view.setDragSource(this.view.getDragSource());
    this.view.highlight(control);
    this.view.redraw();
  }
  
  public void dragLeave(DropTargetEvent event) {
    if (!this.view.getModel().isReadOnly())
    {
      control.setBackground(control.getParent().getBackground());
      control.setColors(control.getBackground(), Theme.resolveColor("text", control.getDisplay().getSystemColor(SWT.COLOR_BLACK)));
    }
    
    // Only the panel's current hover target resets hover and drag-source state, so a leave event
    // from an older target doesn't undo a newer one.
    if (!this.view.isHoveredBy(control)) {
      return;
    }

    this.view.setHoverTarget(null);
    this.view.setDragSource(control);
    this.view.redraw();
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

          // Each unsupported entry shows the invalid-drop message and the loop continues, so
          // dropping two supported fields and one unsupported field adds two fields and shows one
          // message.
          for (DocumentEventListener item : items)
          {
            if (FieldRow.isSupported(((DocumentEventListener)item).getFieldType())) {
              this.view.addField(((DocumentEventListener)item).getPath());
            } else {
              ListPanel.showInvalidDrop(control.getShell());            
            }
          }
        } catch (ClassCastException localClassCastException) {
        }
      } else if ((result instanceof ConditionEditor)) {
        this.view.setHoverTarget(control);
        this.view.select((ConditionEditor)result);
      }
    }

    // Every drop ends by clearing the hover target, ending the drag and redrawing, whether or not
    // the payload matched.
    this.view.setHoverTarget(null);
    this.view.endDrag();
    this.view.redraw();
  }
}
