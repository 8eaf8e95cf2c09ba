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

   @Override
   public int getVersion() {
      return 1;
   }

   @Override
   public String getType() {
      return "LocalTasksTab";
   }

   public LocalTasksEditor createEditor(final ArgumentMap c) {
      return new LocalTasksEditor(this, c);
   }

   @Override
   public StatefulComponent createComponent(final ArgumentMap c) {
      // Delegates so both factory methods yield the same LocalTasksEditor.
      return createEditor(c);
   }
}
