/*
 * Models a managed Enterprise-edition license whose status comes from the current session token
 * rather than from stored data. getStatus reads the shared Session singleton on each call, and
 * getDisplayInfoString shows that status's title, so the displayed text follows the token's state.
 * The three fields are set once at construction and are only returned by their getters.
 */
package t3.common.license;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.EnumSet;
import java.util.Optional;

import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import t3.access.Session;
import t3.access.TimeWindow;
import app.utils.Edition;

public class AccessManagerLicense implements License {

    private final String organization;
    private final String licensee;
    private final String licenseKey;

    /**
     * The email, first name and last name of the contact details fill organization, licensee and
     * licenseKey, in that order.
     */
    AccessManagerLicense(ContactDetails contactDetails) {
        organization = contactDetails.getEmail();
        licensee = contactDetails.getFirstName();
        licenseKey = contactDetails.getLastName();
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getDisplayName() {
        return "Access Manager License";
    }

    @Override
    public String getDisplayInfoString() {
        return getStatus().getTitle();
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public EnumSet getEditions() {
        return EnumSet.of(Edition.ENTERPRISE);
    }

    @Override
    public String toCrashReportEditionFieldText() {
        return "";
    }

    @Override
    public LicenseStatus getStatus() {
        Session session = Session.getInstance();
        Optional<Boolean> isExpired = session.isTokenExpired();
        // Both the expired flag and the expiry must be present; if either is missing, the license
        // counts as not activated and no date is formatted.
        if (isExpired.isEmpty() || session.getTokenExpiry().isEmpty()) {
            return LicenseStatus.notActivated();
        }
        // The expiry value is cast to TimeWindow, so any other type stored there fails here with a
        // ClassCastException.
        TimeWindow expiry = (TimeWindow) session.getTokenExpiry().get();
        ZonedDateTime zonedTime = expiry.getZonedTime();
        // The date is printed in the expiry's own time zone as year-month-day
        // hours:minutes:seconds.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String formattedDate = formatter.format(zonedTime);
        if (isExpired.get()) {
            return LicenseStatus.invalid("Access Manager License expired on: " + formattedDate);
        } else {
            return LicenseStatus.valid("Access Manager License active till: " + formattedDate);
        }
    }

    public String getOrganization() {
        return organization;
    }

    public String getLicensee() {
        return licensee;
    }

    public String getLicenseKey() {
        return licenseKey;
    }
}
