/*
 * Handles drag-and-drop onto one input control of a ValueField: it highlights the control while a
 * text drag hovers, restores its colours on leave and turns a drop into field assignments or an
 * added condition node. The dropped String key is resolved through DragDataRegistry to either a
 * List of DocumentEventListener fields or a ConditionRow. Each handler first returns when the
 * owner's editable state is TriState.OFF, and hover and drag state live in the shared controller,
 * which every handler updates and then refreshes.
 */
package t3.eldanex.mongodb.ui;

import java.util.List;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

import app.utils.DragDataRegistry;
import app.utils.Platform2;
import app.utils.TriState;
import dbdoc.utils.document.DocumentEventListener;
import t3.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;

class FieldDropTargetListener extends DropTargetAdapter
{
  final ValueField owner;
  final Control control;
  /**
   * Colours restored on drag leave when no widget- or platform-specific branch applies; they also
   * serve as fallbacks for Theme.resolveColor.
   */
  final Color backgroundColor, foregroundColor;

  FieldDropTargetListener(ValueField owner, Control control, Color backgroundColor, Color foregroundColor) {
    this.owner = owner;
    this.control = control;
    this.backgroundColor = backgroundColor;
    this.foregroundColor = foregroundColor;
  }

  /**
   * Highlighting happens only for a text transfer on a model that isn't read-only, but the owner
   * becomes hover target and drag state is refreshed for any data type.
   */
  public void dragEnter(DropTargetEvent event)
  {
    if (this.owner.getEditable() == TriState.OFF) {
      return;
    }

    if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && !this.owner.controller.getModel().isReadOnly())
    {
      control.setBackground(ColorFactory.highlightBackground());
      control.setForeground(ColorFactory.highlightForeground());
    }
    
    this.owner.controller.setHoverTarget(this.owner);
    this.owner.controller.setDragSource(this.owner.controller.getDragSource());
    this.owner.controller.highlight(control);
    this.owner.controller.refreshDragState();
  }
  
  public void dragLeave(DropTargetEvent event) {
    if (this.owner.getEditable() == TriState.OFF) {
      return;
    }

    if (!this.owner.controller.getModel().isReadOnly())
    {
      // Restore the control's colours, which depend on the widget type and platform theme
      if (Combo.class.isAssignableFrom(control.getClass()) && Platform2.isWindows())
      {
        control.setBackground(Theme.resolveColor("secondary-background", this.backgroundColor));
        control.setForeground(Theme.resolveColor("text", this.foregroundColor));
      }
      else if (Combo.class.isAssignableFrom(control.getClass()) && Platform2.isMac() && Display.isSystemDarkTheme() && ThemeState.current.isDark())
      {
        control.setBackground(ColorFactory.rgb(75, 75, 78));
        control.setForeground(Theme.getColor("text"));
      }
      else if (Text.class.isAssignableFrom(control.getClass()))
      {
        control.setBackground(Theme.resolveColor("secondary-background", this.backgroundColor));
        control.setForeground(Theme.resolveColor("text", this.foregroundColor));
      }
      else
      {
        control.setBackground(this.backgroundColor);
        control.setForeground(this.foregroundColor);
      }
    }
    
    // Hover and drag state are reset only while this control is still the controller's hover
    // target, so leaving an old control after another has taken over doesn't clear the newer
    // target.
    if (!this.owner.controller.isHoveredBy(control)) {
      return;
    }

    this.owner.controller.setHoverTarget((ConditionRow) null);
    this.owner.controller.setDragSource(this.owner);
    this.owner.controller.refreshDragState();
  }

  @SuppressWarnings("unchecked")
  public void drop(DropTargetEvent event) {
    if (this.owner.getEditable() == TriState.OFF) {
      return;
    }

    if (TextTransfer.getInstance().isSupportedType(event.currentDataType) && event.data instanceof String)
    {
      Object codec = DragDataRegistry.get((String)event.data);
      if ((codec instanceof List))
      {
        // A list holding other element types fails the cast, which is caught so the method still
        // reaches the cleanup at the end, with no commit.
        try
        {
          List<DocumentEventListener> selections = (List)codec;
          // An empty list does nothing and skips the commit. For three dropped supported fields,
          // the first fills this input, the second and third each go through addDocument, and a
          // single commit follows.
          if (!selections.isEmpty()) {
            // The first dropped field fills this input, the rest are added as new entries
            DocumentEventListener document = (DocumentEventListener)selections.get(0);
            if (FieldRow.isSupported(document.getFieldType())) {
              if (this.owner.editor instanceof RangeValueEditor)
              {
                RangeValueEditor asrange = (RangeValueEditor)this.owner.editor;
                if (control.equals(asrange.lowerText.getText()))
                  this.owner.assign(document, true);
                else if (control.equals(asrange.upperText().getText()))
                  this.owner.assign(document, false);
                else
                  this.owner.setValue(document);
              }
              else {
                this.owner.setValue(document);
              }
            } else {
              ListPanel.showInvalidDrop(this.owner.getShell());
            }
            // Index 0 was handled above; an unsupported type at any later index only shows the
            // invalid-drop message and the loop carries on with the next field.
            for (int i = 1; i < selections.size(); i++)
            {
              DocumentEventListener k = selections.get(i);
              if (FieldRow.isSupported(k.getFieldType()))
                this.owner.controller.addDocument(k);
              else {
                ListPanel.showInvalidDrop(this.owner.getShell());
              }
            }
            
            this.owner.controller.commit();
          }
        }
        catch (ClassCastException localClassCastException) {}
      } else if ((codec instanceof ConditionRow)) {
        this.owner.controller.setHoverTarget(this.owner);

        ConditionRow ci = (ConditionRow)codec;

        this.owner.controller.addNode(ci);
      }
    }

    // This cleanup runs for every drop that passes the editable check, matched or not: the hover
    // target is cleared, the drag ended and the drag state refreshed.
    this.owner.controller.setHoverTarget((ConditionRow) null);
    this.owner.controller.endDrag();
    this.owner.controller.refreshDragState();
  }
}
