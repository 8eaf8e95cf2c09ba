package t3.eldanex.gui.onboarding;

import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.pmw.tinylog.Logger;

import app.utils.ExternalLinks;
import t3.utils.telemetry.AiHelperTelemetry;

class QuickstartLocationListener extends LocationAdapter {

    final OnboardingTab tab;

    QuickstartLocationListener(final OnboardingTab tab) {
        this.tab = tab;
    }

    @Override
    public void changing(LocationEvent event) {
        // Cancelling every other location keeps the loaded page in place while its link is handled
        // here.
        if (!event.location.equals("about:blank")) {
            event.doit = false;
        }
        Logger.debug("Browser: location listener: {0}", event);
        if (event.location.startsWith("http://") || event.location.startsWith("https://")) {
            // The ExternalLinks.ATLAS link is also recorded by telemetry before it opens; every
            // other web link just opens.
            if (ExternalLinks.ATLAS.getUrl().equals(event.location)) {
                AiHelperTelemetry.INSTANCE.logOpenedMongoAtlasLinkFromQuickstartPage();
                tab.openLink(event.location);
            } else {
                tab.openLink(event.location);
            }
        }
        if (event.location.startsWith("three://import/")) {
            tab.handleImportAction(event.location.substring("three://import/".length()));
        } else if (event.location.startsWith("three://connections/")) {
            tab.handleConnectionsAction(event.location.substring("three://connections/".length()));
        } else if (event.location.startsWith("three://keystore/")) {
            tab.handleKeystoreAction(event.location.substring("three://keystore/".length()));
        } else if (event.location.startsWith("three://onboarding/finish")) {
            tab.finish();
        }
    }
}
