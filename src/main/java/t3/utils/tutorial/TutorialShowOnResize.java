/*
 * Shows the tab's browser again whenever the browser itself is resized, undoing
 * TutorialHideOnResize on Windows once the browser has been laid out at its new size.
 */
package t3.utils.tutorial;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class TutorialShowOnResize extends ControlAdapter {
   final TutorialTab tab;

   TutorialShowOnResize(TutorialTab tab) {
      super();
      this.tab = tab;
   }

   @Override
   public void controlResized(ControlEvent controlEvent) {
      tab.browser.setVisible(true);
   }
}
