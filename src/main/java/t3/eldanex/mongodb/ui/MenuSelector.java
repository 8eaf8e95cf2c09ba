/*
 * Keeps a selected index into a fixed option list and shows it both in a push button's label and
 * in the radio items of the button's pop-up menu. Picking an item first updates the index and the
 * display. It then passes a SelectionEvent built from the menu event to each listener in the order
 * they were added, so listeners already see the new getSelection.
 */
package t3.eldanex.mongodb.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A button showing the chosen one of some options; pressing it opens the menu of the options, and
 * choosing one tells the selection listeners.
 */
class MenuSelector
{
  final Button button;
  private final List<SelectionListener> listeners = new ArrayList<>();
  private final List<?> options;
  private int selection;

  MenuSelector(Composite parent, List<?> options, int selection) {
    this.options = options;
    this.button = new Button(parent, SWT.PUSH);
    Menu menu = new Menu(button);
    for (int i = 0; i < options.size(); i++) {
      final int index = i;
      MenuItem item = new MenuItem(menu, SWT.RADIO);
      item.setText(options.get(i).toString());
      item.addListener(SWT.Selection, e -> {
        // Ignores the event the previously checked radio item receives when it is turned off.
        if (!item.getSelection()) return;
        setSelection(index);
        listeners.forEach(l -> l.widgetSelected(new SelectionEvent(e)));
      });
    }
    button.setMenu(menu);
    button.addListener(SWT.Selection, e -> {
      menu.setLocation(button.toDisplay(0, button.getSize().y));
      menu.setVisible(true);
    });
    setSelection(selection);
  }

  int getSelection() {
    return selection;
  }

  void setSelection(int selection) {
    this.selection = selection;
    // The index must lie within the options, or options.get throws. Example: index 1 of ascending,
    // descending shows "descending ▾".
    button.setText(options.get(selection) + " \u25BE");
    MenuItem[] items = button.getMenu().getItems();
    for (int i = 0; i < items.length; i++) {
      items[i].setSelection(i == selection);
    }
  }

  void addSelectionListener(SelectionListener listener) {
    listeners.add(listener);
  }
}
