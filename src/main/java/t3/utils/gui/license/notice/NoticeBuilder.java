/*
 * Turns each kind of license into a NoticeModel holding the banner's title, description, optional
 * button action, enabled flag and optional severity message. A license's accept calls the matching
 * visit overload, which delegates to one build method. Expiry-based notices count days against the
 * injected clock. Once the remaining days reach a cut-off of 7 for short-term licenses and 28
 * otherwise, they switch to a Renew action with a warning or error. Action lambdas receive the
 * banner as their Composite parent, and the reactivate action runs the refresh callback passed to
 * the constructor.
 */
package t3.utils.gui.license.notice;

import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.function.Consumer;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;

import t3.common.license.License;
import t3.common.license.LicenseType;
import t3.common.license.LicenseType2;
import t3.common.license.LicenseVisitor;
import t3.common.license.AccessManagerLicense;
import t3.common.license.AccountLicense;
import t3.common.license.LicenseState;
import t3.common.license.cloud.FreeLicense;
import t3.common.license.dialog.account.LicenseDialog;
import t3.common.license.dialog.account.SeatDialog;
import t3.common.license.standard.ExpiringLicense;
import t3.common.license.subscription.SubscriptionLicense;
import app.utils.ExternalLinks;
import app.utils.FeatureFlags2;
import t3.utils.gui.icons.IconName;

class NoticeBuilder implements LicenseVisitor<NoticeModel> {

    private final Runnable refreshCallback;
    /**
     * Defaults to the system clock in the default zone. setClock replaces it, so expiry arithmetic
     * can run against a fixed clock; only later daysUntilExpiry calls see the change.
     */
    private Clock clock = Clock.systemDefaultZone();

    public NoticeBuilder(Runnable refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /**
     * Example: a long-term license 20 days from expiry gets a Renew button and a warning that it
     * expires in 20 days. At 40 days it gets neither. At -3 it gets an expired-link Renew button
     * and an error.
     */
    public NoticeModel buildTrialNotice(ExpiringLicense license) {
        final ExpiringLicense trialLicense = license;
        String description = "License ID: " + trialLicense.getLicenseId() + "\n";

        // Number of days before expiry from which the renewal notice is shown
        int cutOffBoundary = trialLicense.isShortTerm() ? 7 : 28;

        int daysToExpiry = trialLicense.daysUntilExpiry(clock);

        // Both branches print the same expiry date; hasExpiry only chooses the wording.
        if (trialLicense.hasExpiry()) {
            description += "Expires on " + formatDate(trialLicense.getExpiryDate());
        } else {
            description += "Valid for all updates until " + formatDate(trialLicense.getExpiryDate());
        }

        NoticeAction action;

        if (daysToExpiry <= cutOffBoundary) {
            String renewURL;

            // Negative days mean the license has already expired, which selects the _EXPIRED link
            // set. Within each set, short-term wins over professional, then ultimate, then the
            // default link.
            if (daysToExpiry < 0) {
                if (trialLicense.isShortTerm()) {
                    renewURL = ExternalLinks.RENEW_SHORT_TERM_EXPIRED.build();
                } else if (trialLicense.isProfessional()) {
                    renewURL = ExternalLinks.RENEW_PROFESSIONAL_EXPIRED.build();
                } else if (trialLicense.isUltimate()) {
                    renewURL = ExternalLinks.RENEW_ULTIMATE_EXPIRED.build();
                } else {
                    renewURL = ExternalLinks.RENEW_DEFAULT_EXPIRED.build();
                }
            } else {
                if (trialLicense.isShortTerm()) {
                    renewURL = ExternalLinks.RENEW_SHORT_TERM.build();
                } else if (trialLicense.isProfessional()) {
                    renewURL = ExternalLinks.RENEW_PROFESSIONAL.build();
                } else if (trialLicense.isUltimate()) {
                    renewURL = ExternalLinks.RENEW_ULTIMATE.build();
                } else {
                    renewURL = ExternalLinks.RENEW_DEFAULT.build();
                }
            }

            // renewURL is assigned exactly once on every path above, which lets the lambda capture
            // it.
            action = new NoticeAction("Renew", IconName.Renew, (Composite parent) -> {
                Program.launch(renewURL);
            });

        } else {
            action = null;
        }
        NoticeMessage message = null;

        if (daysToExpiry < 0) {
            message = new NoticeMessage("Your " + FeatureFlags2.getProductName() + " license has expired. To renew, click the button above.",
                    NoticeSeverity.ERROR);
        } else if (daysToExpiry <= cutOffBoundary) {
            // A count of zero reads "today"; any other count within the cut-off is spelled out as
            // a number of days.
            message = new NoticeMessage("Your " + FeatureFlags2.getProductName() + " license will expire "
                    + (daysToExpiry == 0 ? "today" : "in " + daysToExpiry + " days")
                    + ". To renew, click the button above.", NoticeSeverity.WARNING);
        }

        // Always enabled; the message and action both stay null when expiry lies beyond the
        // cut-off.
        return new NoticeModel(trialLicense.getDisplayName(), description, action, true, message);
    }

    public NoticeModel buildAccessManagerNotice(AccessManagerLicense license) {
        return new NoticeModel(license.getDisplayName(), license.getDisplayInfoString(), null, true, null);
    }

    /**
     * Later checks replace the action and message set by earlier ones, in this order: usage token
     * state, expiry, over-limit, no seat. Example: a granted token state on a license that is also
     * over the limit ends with the Contact support button and the over-limit warning.
     */
    public NoticeModel buildUsageNotice(AccountLicense usageLicense) {
        String description = "License ID: " + usageLicense.getLicenseId();

        // Perpetual licenses show only the ID, and the expiry check below skips them.
        if (!usageLicense.isPerpetual()) {
            description += "\nExpires on " + formatDate(usageLicense.getExpiryDate());
        }
        NoticeAction action = null;
        final int cutOffBoundary;

        if (usageLicense.isShortTerm()) {
            cutOffBoundary = 7;
        } else {
            cutOffBoundary = 28;
        }
        int daysToExpiry = usageLicense.daysUntilExpiry(clock);
        NoticeMessage message = null;
        // The token state comes from the shared license manager, not from the license passed in.
        LicenseState usageLicenseState = LicenseCatalog.getLicenseManager().getLicenseState();

        if (usageLicenseState.isGranted()) {
            String errorInfo = "";
            // A negative remaining time means the token has already lapsed.
            if (usageLicenseState.getTimeUntilExpiry().isNegative()) {
                errorInfo = "Usage token has expired";
            } else {
                errorInfo = "Usage token will expire soon";
            }
            int failedInstalls = usageLicenseState.getFailedInstallCount();

            if (failedInstalls > 0) {
                errorInfo += "\nRefresh of the license list failed (this occurred " + failedInstalls + " times)";

                // From the fourth failure on, for example a count of 4, advice to log in again is
                // appended.
                if (failedInstalls > 3) {
                    errorInfo += "\nThere are recurring problems with authentication.\n"
                            + "Please log out of your account and log in again.";
                }
            }
            // The lambda needs an effectively final copy because errorInfo was reassigned above.
            final String tempInfo = errorInfo;

            // No icon; the dialog repeats the collected token error text.
            action = new NoticeAction("Why am I seeing this message?", null, (Composite parent) -> {
                LicenseDialog dialog = new LicenseDialog(parent.getShell(), tempInfo);
                dialog.open();
            });
            message = new NoticeMessage(errorInfo, NoticeSeverity.WARNING);

        }

        // Uses the same 7 or 28 day cut-off as buildTrialNotice but a single account renewal link,
        // and replaces any token notice.
        if (daysToExpiry <= cutOffBoundary && !usageLicense.isPerpetual()) {
            action = new NoticeAction("Renew", IconName.Renew, (Composite parent) -> {
                Program.launch(ExternalLinks.RENEW_ACCOUNT.build());
            });
            if (daysToExpiry < 0) {
                message = new NoticeMessage("Your " + FeatureFlags2.getProductName() + " license has expired. To renew, click the button above.",
                        NoticeSeverity.ERROR);
            } else {
                message = new NoticeMessage("Your " + FeatureFlags2.getProductName() + " license will expire "
                        + (daysToExpiry == 0 ? "today" : "in " + daysToExpiry + " days")
                        + ". To renew, click the button above.", NoticeSeverity.WARNING);
            }
        }

        // Takes precedence over the token and expiry notices.
        if (usageLicense.getStatus().isOverLimit()) {
            String s = "Your license is being used on too many computers. Please click the button above to contact our support team to resolve this issue.";

            action = new NoticeAction("Contact support", IconName.Renew, (Composite parent) -> {
                ExternalLinks url = ExternalLinks.LICENSE_MANAGER.withSource("license-manager").withMedium("dialog")
                        .withContent("license-usage-over-limit");
                Program.launch(url.build());
            });
            message = new NoticeMessage(s, NoticeSeverity.WARNING);
        }

        // Checked last, so a missing seat wins over every other notice.
        if (usageLicense.getStatus().isNoSeatAssigned()) {
            String s = "You have no seat assigned. Contact your account license administrator to have a seat assigned to you.";

            action = new NoticeAction("Contact support", IconName.Renew, (Composite parent) -> {

                SeatDialog seatDialog = new SeatDialog(parent.getShell(), "You have no seat assigned");
                seatDialog.setAccountInfo(LicenseCatalog.getAccountDetails().getSummary());
                seatDialog.open();
            });
            message = new NoticeMessage(s, NoticeSeverity.WARNING);
        }

        return new NoticeModel(usageLicense.getDisplayName(), description, action, true, message);
    }

    /**
     * Ended and deactivated-trial subscriptions produce disabled notices. A running one gets "
     * (Extended)" or " (Active)" appended to its title. No severity message is ever set.
     */
    public NoticeModel buildSubscriptionNotice(SubscriptionLicense subscription) {
        License enforcementLicense = FeatureFlags2.current();
        String title = subscription.getDisplayName();
        NoticeAction action = null;
        String info;
        if (subscription.hasEnded()) {
            // The " on <date>" clause is dropped when the end date is null.
            info = "Your " + subscription.getDisplayName() + " has ended"
                    + (subscription.getEndDate() == null ? "."
                            : " on " + formatDate(subscription.getEndDate()) + ".");

        } else if (subscription.isDeactivatedTrial()) {
            // Only deactivated trials get a button.
            action = new NoticeAction("Reactivate", IconName.Reactivate, (Composite parent) -> {
                (LicenseCatalog.getUsageState()).setActive(false);
                // Lets the owner rebuild the banners after the usage state changes.
                refreshCallback.run();
            });
            info = "Your " + FeatureFlags2.getProductName() + " Full Product Trial was deactivated. Until " + formatDate(subscription.getEndDate())
                    + " you can reactivate it at any time. ";

        } else {
            if (subscription.isExtended()) {
                title += " (Extended)";
            } else {
                title += " (Active)";
            }
            String trialText = "Your free trial of " + FeatureFlags2.getProductName() + " will be available until "
                    + formatDate(subscription.getEndDate());

            info = trialText + ". ";
            // Commercial editions are told which edition the current license switches to; others
            // get a purchase link. The ExternalLinks values are concatenated, so their string form
            // becomes part of the description.
            if (isCommercialEdition()) {
                info += "At the end of this period, " + FeatureFlags2.getProductName() + " will automatically switch to "
                        + enforcementLicense.getUpgradeTarget().displayString() + ". You can "
                        + ExternalLinks.ADDITIONAL_SEATS.withSource("license-manager").withMedium("button")
                                .withCampaign("inapp").withContent("licensing-options").withLabel("purchase additional seats")
                        + " in the License Manager.";

            } else {
                info += "To purchase one or more of our commercial editions, "
                        + ExternalLinks.PURCHASE_LINK.withSource("license-manager").withMedium("button").withCampaign("inapp")
                                .withContent("licensing-options").withLabel("click here")
                        + ".";

            }

        }

        // enabled is false for ended and deactivated subscriptions, which greys the banner text.
        return new NoticeModel(title, info, action, !subscription.isDeactivatedTrial() && !subscription.hasEnded(), null);
    }

    /**
     * The notice is the same for every free license: a fixed "No license" title, product
     * comparison and support links in the text, and a button that opens the purchase page.
     */
    public NoticeModel buildPurchaseNotice(final FreeLicense seatInvite) {

        ExternalLinks contactCustomerSupportTeamLink = ExternalLinks.LICENSE_MANAGER
                .withSource("license-manager").withMedium("dialog");

        String description = FeatureFlags2.getProductName() + " Professional and Ultimate editions are loaded with powerful tools and features "
                + "that help you get more done and save time. To find out more, "
                + ExternalLinks.PRODUCT_COMPARISON.withSource("freemylicense").withMedium("button")
                        .withCampaign("inapp").withLabel("check out our product comparison page")
                + ".\n\nIf you believe your organization has purchased licensing for you, but you have not "
                + "received an invitation, please contact your license admin to request access. For any further issues, "
                + "don't hesitate to "
                + contactCustomerSupportTeamLink.withLabel("contact our customer support team") + ".";

        return new NoticeModel("No license", description, new NoticeAction("Purchase a license", IconName.Purchase, (Composite parent) -> {
            Program.launch(ExternalLinks.PURCHASE_LINK.build());
        }), true, null);
    }

    /**
     * Both of these license kinds yield no model.
     */
    public NoticeModel buildEmptyNotice(LicenseType license) {
        return null;
    }

    public NoticeModel buildNullNotice(LicenseType2 license) {
        return null;
    }

    private static String formatDate(LocalDate expiryDate) {
        // FULL localized style in English, so the weekday and month are spelled out whatever the
        // default locale is.
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);
        return formatter.format(expiryDate);
    }

    /**
     * True when the current license is professional, ultimate, enterprise or active.
     */
    private boolean isCommercialEdition() {
        License enforcementLicense = FeatureFlags2.current();
        return enforcementLicense.isProfessional() || enforcementLicense.isUltimate() || enforcementLicense.isActive()
                || enforcementLicense.isEnterprise();
    }

    /**
     * Each visit overload forwards to its own build method.
     */
    @Override
    public NoticeModel visit(LicenseType2 license) {
        return buildNullNotice(license);
    }

    @Override
    public NoticeModel visit(LicenseType license) {
        return buildEmptyNotice(license);
    }

    @Override
    public NoticeModel visit(FreeLicense license) {
        return buildPurchaseNotice(license);
    }

    @Override
    public NoticeModel visit(SubscriptionLicense license) {
        return buildSubscriptionNotice(license);
    }

    @Override
    public NoticeModel visit(AccessManagerLicense license) {
        return buildAccessManagerNotice(license);
    }

    @Override
    public NoticeModel visit(AccountLicense license) {
        return buildUsageNotice(license);
    }

    @Override
    public NoticeModel visit(ExpiringLicense license) {
        return buildTrialNotice(license);
    }
}
