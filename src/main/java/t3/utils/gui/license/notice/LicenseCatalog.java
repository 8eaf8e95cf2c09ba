/*
 * Gathers the licenses that the license notices display, and picks the account and license
 * services in use. When Access Manager is enabled and the session holds an active Access Manager
 * license, that license alone is returned. Otherwise the reader's current and pending licenses,
 * the manager's account license and the cloud license are each tested for type and state and added
 * in a fixed order, active ones first. The getters switch between an AccessManagerImpl and the
 * shared managers on the same Access Manager flag. buildAccountSummary packs the signed-in user's
 * names and organisation together with the license list.
 */
package t3.utils.gui.license.notice;

import java.util.ArrayList;
import java.util.List;

import t3.access.AccessManager;
import t3.access.AuthService;
import t3.access.Session;
import app.session.AccessManagerImpl;
import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.common.license.License;
import t3.common.license.LicenseReader;
import t3.common.license.LicenseService;
import t3.common.license.AccessManagerLicense;
import t3.common.license.AccountLicense;
import t3.common.license.LicenseManager;
import t3.common.license.cloud.CloudLicenseSource;
import t3.common.license.cloud.FreeLicense;
import t3.common.license.standard.ExpiringLicense;
import t3.common.license.subscription.SubscriptionLicense;

public class LicenseCatalog {

    /**
     * Shared reader for current and pending licenses. getUsageState also hands it to the
     * subscription notice's reactivate action.
     */
    private static final LicenseReader usageState = new LicenseReader();
    private static final LicenseManager licenseManager = LicenseManager.getInstance();
    private static final CloudLicenseSource cloudLicenseState = CloudLicenseSource.getInstance();
    private static final AccountManager accountManager = AccountManager.INSTANCE;

    /**
     * Returns a raw List of License objects. Each helper tests one license, and paired helpers
     * test opposite states, so for example the active and inactive account helpers check opposite
     * isActive results.
     */
    public static List collectLicenses(boolean includeEmptySubscription) {
        List licenseList = new ArrayList();

        // An active Access Manager license is the only one listed
        if (AccessManager.getInstance().isAccessManagerEnabled()) {
            // If the session license is missing, is not an Access Manager license, or is inactive,
            // collection falls through to the standard sources below.
            License aml = Session.getInstance().getUserInfo();

            if (aml instanceof AccessManagerLicense && aml.isActive()) {
                licenseList.add(aml);
                return licenseList;
            }
        }
        License enforcementLicense = usageState.readCurrentLicense();
        License pendingLicense = usageState.readPendingLicense();
        License accountLicense = licenseManager.getLicense();
        License cloudLicense = cloudLicenseState.getLicense();

        // The call order fixes the list order: active account, active expiring, active
        // subscription, inactive account, inactive expiring, free cloud seat, then ended
        // subscription. Example: an inactive account license plus a running subscription gives
        // [subscription, account license].
        addActiveUsage(accountLicense, licenseList);
        addActiveTrial(enforcementLicense, licenseList);
        addActiveSubscription(pendingLicense, licenseList);
        addInactiveUsage(accountLicense, licenseList);
        addTrial(enforcementLicense, licenseList);
        addUnassignedSeat(accountLicense, cloudLicense, licenseList);
        addInactiveSubscription(includeEmptySubscription, pendingLicense, licenseList);

        return licenseList;
    }

    private static void addInactiveSubscription(boolean includeEmptySubscription, License pendingLicense,
            List licenseList) {
        if (pendingLicense instanceof SubscriptionLicense) {
            SubscriptionLicense subscription = (SubscriptionLicense) pendingLicense;

            // An ended or deactivated-trial subscription is listed only when the caller asks for
            // it; buildAccountSummary passes false.
            if ((subscription.hasEnded() || subscription.isDeactivatedTrial()) && includeEmptySubscription) {
                licenseList.add(pendingLicense);
            }
        }
    }

    private static void addUnassignedSeat(License accountLicense, License cloudLicense, List licenseList) {
        // The free cloud license is listed only when there is no account license and its status is
        // active.
        if (!(accountLicense instanceof AccountLicense) && cloudLicense instanceof FreeLicense
                && cloudLicense.getStatus().isActive()) {
            licenseList.add(cloudLicense);
        }
    }

    private static void addTrial(License enforcementLicense, List licenseList) {
        // Expiring license that is no longer active; the active case is added earlier by
        // addActiveTrial.
        if (enforcementLicense instanceof ExpiringLicense && !enforcementLicense.isActive()) {
            licenseList.add(enforcementLicense);
        }
    }

    private static void addInactiveUsage(License accountLicense, List licenseList) {
        if (accountLicense instanceof AccountLicense && !accountLicense.isActive()) {
            licenseList.add(accountLicense);
        }
    }

    private static void addActiveSubscription(License pendingLicense, List licenseList) {
        if (pendingLicense instanceof SubscriptionLicense) {
            SubscriptionLicense subscription = (SubscriptionLicense) pendingLicense;

            // Active means neither ended nor a deactivated trial; the opposite case is left to
            // addInactiveSubscription.
            if (!subscription.hasEnded() && !subscription.isDeactivatedTrial()) {
                licenseList.add(pendingLicense);
            }
        }
    }

    private static void addActiveTrial(License enforcementLicense, List licenseList) {
        if (enforcementLicense instanceof ExpiringLicense && enforcementLicense.isActive()) {
            licenseList.add(enforcementLicense);
        }
    }

    private static void addActiveUsage(License accountLicense, List licenseList) {
        if (accountLicense instanceof AccountLicense && accountLicense.isActive()) {
            licenseList.add(accountLicense);
        }
    }

    public static AuthService getLicenseAccount() {
        // Under Access Manager, each call returns a new AccessManagerImpl; otherwise it returns
        // the shared account manager.
        if (AccessManager.getInstance().isAccessManagerEnabled()) {
            return new AccessManagerImpl();
        } else {
            return accountManager;
        }

    }

    public static LicenseService getLicenseSource() {
        if (AccessManager.getInstance().isAccessManagerEnabled()) {
            return new AccessManagerImpl();
        } else {
            return licenseManager;
        }
    }

    public static LicenseManager getLicenseManager() {
        return licenseManager;
    }

    /**
     * Under Access Manager, details are built from the session's full name and email; otherwise
     * they come from the account manager, whose result is null-checked by the summary code below.
     */
    public static AccountDetails getAccountDetails() {
        if (AccessManager.getInstance().isAccessManagerEnabled()) {
            Session session = Session.getInstance();
            return new AccountDetails(session.getFullName(), session.getEmail());
        }
        return accountManager.getAccountDetails();
    }

    public static LicenseReader getUsageState() {
        return usageState;
    }

    /**
     * loggedIn becomes true in three cases: an Access Manager session license, an account license,
     * or a free cloud license with account details present. Otherwise every string stays empty and
     * loggedIn stays false.
     */
    public static AccountSummary buildAccountSummary() {
        boolean loggedIn = false;
        String firstName = "";
        String lastName = "";
        String company = "";
        License amlicense = Session.getInstance().getUserInfo();
        if (amlicense instanceof AccessManagerLicense) {
        	AccessManagerLicense aml = (AccessManagerLicense)amlicense;
        	loggedIn = true;
            firstName = aml.getLicensee();
            lastName = aml.getLicenseKey();
            company = aml.getOrganization();
        } else {
        
            License accountLicense = licenseManager.getLicense();
    
            if (accountLicense instanceof AccountLicense) {
                AccountLicense al = (AccountLicense) accountLicense;
                loggedIn = true;
                firstName = al.getFirstName();
                lastName = al.getLastName();
                // Company is the account details summary, or empty when the manager returns no
                // details.
                company = (accountManager.getAccountDetails() == null) ? ""
                        : accountManager.getAccountDetails().getSummary();
            } else if (cloudLicenseState.getLicense() instanceof FreeLicense && getAccountDetails() != null) {
                // Names come from the license manager; company stays empty on this path.
                loggedIn = true;
                firstName = licenseManager.getFirstName();
                lastName = licenseManager.getLastName();
            }
        }
        // Passing false leaves ended and deactivated subscriptions out of the summary's list.
        return new AccountSummary(firstName, lastName, company, loggedIn, collectLicenses(false));
    }

}
