/*
 * Computes two flags once per instance: licensed holds when the automation flag is on or the
 * current EULA is valid and already accepted, and postInstallWizard holds when the license type is
 * not none.
 */
package t3.eldanex.gui.activation;

import app.utils.FeatureFlags;
import app.utils.FeatureFlags2;
import t3.utils.gui.eula.EulaStore;
import t3.utils.gui.eula.EulaVersion;
import t3.utils.ad.store.UserSettings;

/**
 * Stores wizard state.
 */
class ActivationState {

  public final boolean licensed = checkLicensed();
  public final boolean postInstallWizard = !FeatureFlags2.getLicenseType().isNone();

  private static boolean checkLicensed() {
    if (FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled()) {
      return true;
    }
    EulaVersion eula = EulaStore.getInstance().getCurrentEula();
    return eula.isValid() && UserSettings.getInstance().isEulaAccepted(eula);
  }
}
