/*
 * Accumulates menu entries into an ordered list of groups, where each group is itself a list.
 * Entries always go into the most recently started group, and startNewGroup marks where one
 * section ends and the next begins.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Collects menu entries, organised in groups.
 */
public class MenuItemGroups {

  final List groups;
  private List currentGroup;

  /**
   * The first group is created up front so addItem works before any startNewGroup call.
   */
  public MenuItemGroups() {
    this.groups = new ArrayList<>();
    this.currentGroup = new ArrayList<>();
    this.groups.add(this.currentGroup);
  }

  public void addItem(String label, boolean enabled, int flags, Runnable action) {
    this.currentGroup.add(new MenuEntry(label, enabled, flags, action));
  }

  /**
   * The shorter overloads default enabled to true and flags to 0.
   */
  public void addItem(String label, Runnable action) {
    this.addItem(label, true, 0, action);
  }

  public void addItem(String label, boolean enabled, Runnable action) {
    this.addItem(label, enabled, 0, action);
  }

  public void addItem(String label, int flags, Runnable action) {
    this.addItem(label, true, flags, action);
  }

  public void addConsumerItem(Consumer consumer) {
      this.currentGroup.add(new ConsumerMenuEntry(consumer));
  }

  /**
   * Call this method to begin a new group.
   */
  public void startNewGroup() {
    // A new group is appended even if the current one is still empty, so empty groups can occur.
    this.currentGroup = new ArrayList<>();
    this.groups.add(this.currentGroup);
  }

}
