package app.task.ui;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;

/**
 * Stored state for the local tasks tab. The type string and version identify this state.
 */
public class LocalTasksTabDescriptor extends ComponentState {
   public LocalTasksTabDescriptor(final Map map) {
      super(map);
   }

   public LocalTasksTabDescriptor() {
   }

   /** The panel of the tab this state was taken from; not saved. */
   private transient TasksPanel panelHost;

   public void setPanelHost(final TasksPanel panelHost) {
      this.panelHost = panelHost;
   }

   public TasksPanel getPanelHost() {
      return panelHost;
   }

   @Override
   public int getVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "LocalTasksTab";
   }

   public TasksTab createEditor(final ArgumentMap c) {
      return new TasksTab(this, c);
   }

   @Override
   public StatefulComponent createComponent(final ArgumentMap c) {
      // Delegates so both factory methods yield the same TasksTab.
      return createEditor(c);
   }
}
