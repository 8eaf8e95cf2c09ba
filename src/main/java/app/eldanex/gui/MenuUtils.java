package app.eldanex.gui;

import com.google.common.base.Predicates;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Utility methods for SWT Menu manipulation.
 * 
 * Provides helper functions for populating menus with separated groups,
 * clearing menu items and adding trailing separators.
 */
public class MenuUtils {
    /**
     * Removes all menu items from the specified menu.
     * 
     * Disposes each menu item. Use when rebuilding a menu from scratch.
     * 
     * @param menu the menu to clear
     */
    public static void clearItems(Menu menu) {
        // Iterate through all items in the menu
        MenuItem[] items = menu.getItems();
        
        // Dispose each menu item to release resources
        for (MenuItem item : items) {
            // Items are disposed from a snapshot array, so the loop is not disturbed by the menu
            // shrinking as each item goes.
            item.dispose();
        }
    }

    /**
     * Populates a menu with multiple groups of menu items, separated by group dividers.
     * 
     * Creates one group of menu items at a time, adding separators between non-empty groups.
     * Empty groups are automatically skipped.
     * 
     * @param menu the menu to populate (target for all items)
     * @param menuItemGroups the groups of menu item contributors to add
     */
    public static void populate(Menu menu, MenuItemGroups menuItemGroups) {
        // Groups are added in list order; contributors decide the actual items.
        populate(menu, menuItemGroups.groups);
    }

    /**
     * Internal helper that populates a menu from nested MenuPopulator lists.
     * 
     * Streams through the group list, filters out empty groups, and delegates
     * each remaining group's items to their contributor populate() methods.
     * Separator items are inserted between groups.
     * 
     * @param menu the menu to populate (target for all items)
     * @param list input list of menu item contributor groups
     */
    private static void populate(Menu menu, List<List<MenuPopulator>> list) {
        // Filter and remove any empty groups from the list
        List<List<MenuPopulator>> filteredGroups = list.stream().filter(Predicates.not(List::isEmpty)).collect(Collectors.toList());
        
        // Iterate through all non-empty groups
        for (int i = 0; i < filteredGroups.size(); i++) {
            // Separators go before every group but the first, so the menu never starts or ends
            // with one; e.g. three non-empty groups give exactly two separators.
            if (i > 0) {
                // Add separator between groups (but not before first group)
                new MenuItem(menu, SWT.SEPARATOR);
            }
            
            // Delegate population of menu items to each contributor in this group
            for (MenuPopulator contributor : filteredGroups.get(i)) {
                // A contributor may add any number of items, including none; a group whose
                // contributors add nothing can therefore still leave a separator next to another.
                contributor.populate(menu);
            }
        }
    }

    /**
     * Adds a separator item to the end of a menu if the last item isn't already a separator.
     * 
     * Useful for visually separating menu sections, but avoids consecutive or
     * redundant separators. Safe to call multiple times.
     * 
     * @param menu the menu to add separator to (may be empty or contain items)
     */
    public static void addTrailingSeparator(Menu menu) {
        // Skip if menu has no items
        if (menu.getItemCount() == 0) {
            // An empty menu gets no separator, so a menu never begins with one.
            return;
        }
        
        // Check if last menu item is not already a separator
        if ((menu.getItem(menu.getItemCount() - 1).getStyle() & SWT.SEPARATOR) == 0) {
            // Add separator item to menu
            new MenuItem(menu, SWT.SEPARATOR);
        }
    }

}
