/*
 * Recreates a tutorial tab from component state. createControl reads the "tabItem" argument, casts
 * it to DocWriter and lets TutorialType pick the tutorial by that item's text; a text that matches
 * no tutorial gives null. The factory reports type "TutorialTabWeb" and priority 1.
 */
package t3.utils.tutorial;

import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.tabs.DocWriter;

public class TutorialTabWebFactory extends ComponentState {

   public TutorialTabWebFactory() {
   }

   public TutorialTabWebFactory(Map map) {
      super(map);
   }

   public TutorialTab createTutorialControl(ArgumentMap c) {
      // The argument must be a DocWriter whose text is one of TutorialType's display names, e.g.
      // "Aggregation tutorial".
      return TutorialType.getTutorialTabControl((DocWriter) c.getArgument("tabItem"));
   }

   @Override
   public int getPriority() {
      return 1;
   }

   @Override
   public String getType() {
      return "TutorialTabWeb";
   }

   @Override
   public StatefulComponent createControl(ArgumentMap cArgs) {
      return createTutorialControl(cArgs);
   }
}
