/*
 * Adds an info panel to the parent that tells the user to upgrade to one of three editions to
 * unlock the named feature. It links to a trial when the license allows one and always links to
 * purchasing. The link handler tells the links apart by their text. The trial link runs
 * activateTrial and then the caller's activationAction; any other link opens the purchase address
 * in the system browser. A paint listener draws a themed border on all four sides.
 */
package t3.utils.export.ui;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.common.license.LicenseReader;
import app.eldanex.gui.AppWindow;
import app.utils.Edition;
import app.utils.ExternalLinks;
import app.utils.FeatureFlags2;
import t3.utils.gui.InfoPanel;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.SwtUtils;

public class UpgradePrompt {

    private final LicenseReader license;

    public UpgradePrompt(Composite parent, String featureName, Runnable activationAction) {
        this.license = new LicenseReader();
        String message = "Upgrade to Acme Suite " + Edition.CORE.displayString() + ", " + Edition.PRO.displayString() + " or " + Edition.ENTERPRISE.displayString() + " and " + featureName + ". ";
        if (this.license.canActivateTrial()) {
            message = message + "<a>Enable your free trial</a> or <a>purchase a license of Acme Suite</a>.";
        } else {
            message = message + "<a>Purchase a license of Acme Suite</a>.";
        }

        InfoPanel info = new InfoPanel(parent, message, IconName.Info, (Consumer<SelectionEvent>) (evt) -> {
            // SWT reports the clicked anchor's text in evt.text when the anchor has no href. This
            // string must therefore stay identical to the trial link text built above.
            if (evt.text.equals("Enable your free trial")) {
                this.activateTrial();
                activationAction.run();
            } else {
                Program.launch(ExternalLinks.PURCHASE.url());
            }

        }, 0);
        info.addPaintListener((evt) -> {
            // The border uses the theme colour "smooth-border", with a system colour as fallback
            // when the theme defines none.
            SwtUtils.drawBorder(evt.gc, info, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(15)), true, true, true, true);
        });
    }

    private void activateTrial() {
        // After updating the trial state, feature flags are reloaded and the main window is
        // refreshed, so that gated features reflect the new license state.
        this.license.setTrialEnabled(false);
        FeatureFlags2.reloadFeatures();
        AppWindow.getInstance().refresh();
    }
}
