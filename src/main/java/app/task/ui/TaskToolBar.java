/*
 * Builds the tool bar of a task tab and routes its items to the shared TaskModel, a
 * SavedTaskLoader and the listener classes given this tool bar. Caller-supplied menu entries come
 * first, then the save and load items under the TASKS feature flag, a Schedule item under
 * TASK_SCHEDULING, the run items and finally the tool entries. Entry items are registered by their
 * text so getItem and setItemsEnabled can reach them later. The load, saveTask and saveTaskAs
 * overrides let the File menu reuse the same loader and model saves.
 */
package app.task.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutUtils;
import t3.utils.gui.ActionMenuItem;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

public class TaskToolBar extends Composite implements app.utils.TaskEditor {

   /**
    * Plain callbacks registered by other code; fireListeners runs them in the order they were
    * added.
    */
   private final List<Runnable>   listeners = new ArrayList<>();

   final TaskModel       task;

   private ToolBar       toolBar;

   private ToolItem      loadItem;

   private ToolItem      openItem;

   ToolItem             saveItem;

   private ToolItem      saveAsItem;

   private ToolItem      runItem;

   private ToolItem      spareItem;

   /**
    * Holds only the items built from menu and tool entries, keyed by their text; the fixed items
    * are kept in their own fields.
    */
   private ToolItemRegistry itemRegistry;

   /**
    * Pop-up with Save task and Save to disk; created only when openAndSaveAs is set under the
    * TASKS flag, otherwise null.
    */
   Menu                  saveMenu;

   /** Loads a saved task of this kind into a tab (the "Load task" item). */
   final SavedTaskLoader loader;

   TaskToolBar(Composite parent, int style, TaskModel owner, boolean openTask, String runLabel,
         boolean runSelection, String selectionLabel, List<MenuEntry> menuEntries,
         List<MenuEntry> toolEntries, boolean openAndSaveAs, boolean spareItemEnabled) {
      super(parent, style);
      task = owner;
      loader = new SavedTaskLoader(owner);

      // The registry must exist before buildItems, which registers each entry item in it.
      itemRegistry = new ToolItemRegistry(this);
      setLayout(GridLayoutBuilder.withDefaultSpacing().build());

      buildItems(openTask, runLabel, runSelection, selectionLabel, menuEntries, toolEntries,
            openAndSaveAs, spareItemEnabled);
   }

   private void buildItems(boolean openTask, String runLabel, boolean runSelection,
         String selectionLabel, List<MenuEntry> menuEntries, List<MenuEntry> toolEntries,
         boolean openAndSaveAs, boolean spareItemEnabled) {
      toolBar = ToolBarFactory.DEFAULT.createBar(this);
      toolBar.setLayoutData(GridDataBuilder.create().grab(true, false).build());

      // Empty entries become separators and are not registered.
      for (MenuEntry entry : menuEntries) {
         if (entry.empty) {
            SwtUtils.addSeparator(toolBar);
            continue;
         }
         ToolItem item = new ToolItem(toolBar, SWT.PUSH);
         item.setText(entry.text);
         item.setImage(entry.image);
         item.addSelectionListener(new ActionListener(this, entry));
         itemRegistry.register(item.getText(), item);
      }

      if (FeatureFlags2.isEnabled(Feature.TASKS)) {
         if (openAndSaveAs) {
            openItem = new ToolItem(toolBar, SWT.PUSH);
            openItem.setImage(IconFactory.get(IconName.Open));
            openItem.setText("Open from disk");
            openItem.setToolTipText("Opens and loads a configuration from disk");
            openItem.addSelectionListener(new OpenTaskListener(this));

            // The menu's parent is the shell, not this composite, so disposing this composite
            // would not dispose it; the listener below ties the two lifetimes together.
            saveMenu = new Menu(getShell(), SWT.POP_UP);
            addDisposeListener(event -> saveMenu.dispose());
            SwtUtils.attachMenu(this, saveMenu);
            ActionMenuItem saveAndRunEntry = new ActionMenuItem(saveMenu, SWT.POP_UP);
            saveAndRunEntry.setText("Save task");
            saveAndRunEntry.addSelectionListener(new SaveTaskListener(this));
            ActionMenuItem saveAsEntry = new ActionMenuItem(saveMenu, SWT.POP_UP);
            saveAsEntry.setText("Save to disk");
            saveAsEntry.addSelectionListener(new SaveToDiskListener(this));
         }
         if (openTask) {
            loadItem = new ToolItem(toolBar, SWT.PUSH);
            loadItem.setImage(IconFactory.get(IconName.OpenTask));
            loadItem.setText("Load task");
            loadItem.addSelectionListener(new ReloadListener(this));

            ShortcutUtils.setToolTip(loadItem, "Load a previously saved Task", ActionId.MAIN_MENU_TASK_LOAD_TASK);
         }

         // Gets a drop-down arrow only when the save menu above exists; otherwise it is a plain
         // push button.
         saveItem = new ToolItem(toolBar, openAndSaveAs ? SWT.DROP_DOWN : SWT.PUSH);
         saveItem.setImage(IconFactory.get(IconName.SaveAsTask));
         saveItem.setText("Save task");
         saveItem.addSelectionListener(new SaveTaskClickListener(this));

         ShortcutUtils.setToolTip(saveItem, "Save the current configuration as a Task to be executed later",
               ActionId.MAIN_MENU_TASK_SAVE_TASK);

         saveAsItem = new ToolItem(toolBar, SWT.PUSH);
         saveAsItem.setImage(IconFactory.get(IconName.SaveAsTask));
         saveAsItem.setText("Save task as");
         saveAsItem.addSelectionListener(new SaveTaskAsListener(this));

         ShortcutUtils.setToolTip(saveAsItem, "Save the current configuration as...", ActionId.MAIN_MENU_TASK_SAVE_TASK_AS);

         SwtUtils.addSeparator(toolBar);
      }

      if (FeatureFlags2.isEnabled(Feature.TASK_SCHEDULING)) {
         ToolItem scheduleItem = new ToolItem(toolBar, SWT.PUSH);
         scheduleItem.setImage(IconFactory.get(IconName.TasksSchedule));
         scheduleItem.setText("Schedule");
         scheduleItem.setToolTipText("Schedule the current task configuration");
         scheduleItem.addSelectionListener(new ScheduleListener(this));

         SwtUtils.addSeparator(toolBar);
      }

      // Created in every configuration, which is why setItemsEnabled uses runItem without a check;
      // runLabel is both its text and the name logged when it runs.
      runItem = new ToolItem(toolBar, SWT.PUSH);
      runItem.setImage(IconFactory.get(IconName.Run));
      runItem.setToolTipText(runLabel);
      runItem.setText(runLabel);
      runItem.addSelectionListener(new RunTaskListener(this, runLabel));

      if (runSelection) {
         ToolItem runSelectedItem = new ToolItem(toolBar, SWT.PUSH);
         runSelectedItem.setImage(IconFactory.get(IconName.RunSelection));
         runSelectedItem.setToolTipText(selectionLabel);
         runSelectedItem.setText(selectionLabel);
         runSelectedItem.addSelectionListener(new RunSelectionListener(this, selectionLabel));
      }

      // Tool entries come after the run items and fire ToolEntryRunListener instead of
      // ActionListener.
      for (MenuEntry entry : toolEntries) {
         if (entry.empty) {
            SwtUtils.addSeparator(toolBar);
            continue;
         }
         ToolItem item = new ToolItem(toolBar, SWT.PUSH);
         item.setText(entry.text);
         item.setImage(entry.image);
         item.addSelectionListener(new ToolEntryRunListener(this, entry));
         itemRegistry.register(item.getText(), item);
      }
   }

   public ToolItem getItem(String text) {
      // Returns the registered entry item with this text; fixed items such as Save or Run are not
      // in the registry.
      return itemRegistry.find(text);
   }

   public void setItemsEnabled(boolean enabled) {
      // Save items exist only under the TASKS flag, hence the checks; load, open, schedule and
      // run-selection items are left as they are.
      if (!SwtUtils.isMissing(saveItem)) {
         saveItem.setEnabled(enabled);
      }
      if (!SwtUtils.isMissing(saveAsItem)) {
         saveAsItem.setEnabled(enabled);
      }
      runItem.setEnabled(enabled);
      itemRegistry.forEach((Consumer<ToolItem>) item -> item.setEnabled(enabled));
   }

   public void addListener(Runnable listener) {
      listeners.add(listener);
   }

   public void removeListener(Runnable listener) {
      listeners.remove(listener);
   }

   private void fireListeners() {
      // Iterates a copy so a listener may add or remove listeners while they are being run.
      for (Runnable listener : new ArrayList<>(listeners)) {
         listener.run();
      }
   }

   public ToolBar getToolBar() {
      return toolBar;
   }

   /** File > Load task: as the tool bar's own Load. */
   @Override
   public void load() {
      // Delegates to the loader built in the constructor for this tab's model.
      loader.load();
   }

   /** File > Save > Save task: as the tool bar's own Save task. */
   @Override
   public void saveTask() {
      // The false argument separates a plain save from saveTaskAs, which passes true.
      task.save(false);
   }

   /** File > Save > Save task as: as the tool bar's own Save task as. */
   @Override
   public void saveTaskAs() {
      task.save(true);
   }
}
