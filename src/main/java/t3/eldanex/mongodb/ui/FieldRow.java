/*
 * Edits a condition's field. The path text writes into the state and recommits the query on every
 * change. A drag handle offers the row's operator editor to drop targets, and a radio menu sets
 * the value type. A type change rebuilds the whole ItemPanel because value editors are created for
 * the type. isSupported decides which dropped fields ItemPanel accepts.
 */
package t3.eldanex.mongodb.ui;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

import app.utils.DragDataSource;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.FieldType;
import t3.eldanex.mongodb.ui.panels.InfoBarBase;

/**
 * The field of a condition row: its path (typed, or dragged onto the projection or sort), and the
 * menu of the types its value is read as, with the type shown as a label when that is switched on.
 */
class FieldRow extends Composite
{
  /** The types offered in the type menu. */
  static final List<FieldType> TYPES = List.of(FieldType.STRING, FieldType.NUMBER_INT, FieldType.NUMBER_LONG,
      FieldType.NUMBER, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN, FieldType.DATE, FieldType.OBJECT_ID, FieldType.NULL);

  final DocumentEventListener document;
  final Text path;

  FieldRow(ConditionRow row) {
    super(row, SWT.NONE);

    this.document = row.state.getField();
    setLayout(new RowLayout(SWT.HORIZONTAL));
    path = new Text(this, SWT.BORDER);
    // The text is set before the Modify listener is added, so filling it in does not write back or
    // commit.
    path.setText(row.state.getPath());
    path.setMessage("field");
    path.addListener(SWT.Modify, e -> {
      row.state.setPath(path.getText().trim());
      row.getItemPanel().commit();
    });
    Label drag = new Label(this, SWT.NONE);
    drag.setText("\u2630");
    drag.setToolTipText("Drag onto the projection or the sort to add the field there");
    DragSource source = new DragSource(drag, DND.DROP_COPY);
    source.setTransfer(new Transfer[] { TextTransfer.getInstance() });
    source.addDragListener(new DragDataSource(() -> row.operator));
    // The setting is checked once, while the row is built, so the label follows the setting as it
    // was when the row was made.
    if (InfoBarBase.isTypeLabelVisible()) {
      new Label(this, SWT.NONE).setText(row.state.getType().toString());
    }
    Button typeButton = new Button(this, SWT.PUSH);
    typeButton.setText("\u25BE");
    typeButton.setToolTipText("Type of the value");
    Menu menu = new Menu(typeButton);
    for (FieldType type : TYPES) {
      MenuItem item = new MenuItem(menu, SWT.RADIO);
      item.setText(type.toString());
      item.addListener(SWT.Selection, e -> {
        // SWT fires Selection on a radio item both when it is turned off and when it is turned on.
        // The first check ignores the turning off, and the second skips a rebuild when the type is
        // unchanged.
        if (!item.getSelection() || row.state.getType() == type) return;
        row.state.setType(type);
        row.getItemPanel().rebuild();
      });
    }
    new MenuItem(menu, SWT.SEPARATOR);
    MenuItem typeLabel = new MenuItem(menu, SWT.PUSH);
    typeLabel.addSelectionListener(new ResetSelectionListener(this, row));
    menu.addMenuListener(new TypeLabelMenuListener(this, menu, typeLabel));
    typeButton.setMenu(menu);
    typeButton.addListener(SWT.Selection, e -> {
      // The menu opens at the button's lower left corner, converted to display coordinates.
      menu.setLocation(typeButton.toDisplay(0, typeButton.getSize().y));
      menu.setVisible(true);
    });
  }

  /** Whether the builder can query fields of the type: plain values and arrays. */
  static boolean isSupported(FieldType type) {
    // A null type is rejected. Otherwise in-place editable types and ARRAY pass, and every other
    // type makes ItemPanel show the invalid-drop error.
    return type != null && (type.isInPlaceEditable() || type == FieldType.ARRAY);
  }
}
