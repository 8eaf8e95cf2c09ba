package t3.utils.tutorial;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import app.utils.Platform2;

class TutorialLocationListener extends LocationAdapter {

   final TutorialTab tab;

   TutorialLocationListener(TutorialTab tab) {
      super();
      this.tab = tab;
   }

   @Override
   public void changing(LocationEvent event) {
      // Every location except about:blank starts out cancelled; only the video branch below sets
      // doit back to true, so the page otherwise never navigates away.
      if (!event.location.equals("about:blank")) event.doit = false;

      Logger.debug("Browser: location listener: {0}", event);
      if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
         if (Platform2.isLinux()) {
            // On Linux every web link is opened in the system browser
            tab.openLink(event.location);
         } else {
            // Off Linux, links containing "youtube" or the videos path load inside the tutorial
            // browser; any other web link is launched externally.
            if (event.location.contains("youtube") || event.location.contains("vendor-site.example/videos/"))
               event.doit = true;
            else tab.openLink(event.location);
         }
      }
      if (event.location.startsWith("three://tutorial/")) {
         tab.handleLocation(event.location.substring("three://tutorial/".length()));
      }
   }
}
