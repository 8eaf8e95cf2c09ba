/*
 * Hides the tab's browser whenever the tab itself is resized. TutorialTab registers it only on
 * Windows, paired with TutorialShowOnResize on the browser.
 */
package t3.utils.tutorial;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class TutorialHideOnResize extends ControlAdapter {
   final TutorialTab tab;

   TutorialHideOnResize(TutorialTab tab) {
      super();
      this.tab = tab;
   }

   @Override
   public void controlResized(ControlEvent controlEvent) {
      tab.browser.setVisible(false);
   }
}
