/*
 * Each time the menu opens, checks only the items whose text equals the owner's field type name
 * and unchecks the rest, then sets the toggle item's text to hide or show the type label according
 * to InfoBarBase's current visibility.
 */
package t3.eldanex.mongodb.ui;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.eldanex.mongodb.ui.panels.InfoBarBase;

class TypeLabelMenuListener extends MenuAdapter
{
  final Menu menu;
  final MenuItem menuItem;
  final FieldRow owner;
  
  TypeLabelMenuListener(FieldRow owner, Menu menu, MenuItem menuItem) {
    this.owner = owner;
    this.menu = menu;
    this.menuItem = menuItem;
  }

  @Override
  public void menuShown(MenuEvent event) {
    MenuItem[] children = this.menu.getItems();
    
    for (int i = 0; i < children.length; i++) {
      // Items are matched by display text, so a field type whose toString differs from every item
      // leaves all of them unchecked.
      if (children[i].getText().equals(this.owner.document.getFieldType().toString())) {
        children[i].setSelection(true);
      } else {
        children[i].setSelection(false);
      }
    }

    if (InfoBarBase.isTypeLabelVisible())
      this.menuItem.setText("Hide type label");
    else
      this.menuItem.setText("Show type label");
  }
}
