/*
 * Severity levels a notice message carries, mapped to panel severities by LicenseBanner.
 */
package t3.utils.gui.license.notice;

enum NoticeSeverity {

    INFO,
    WARNING,
    ERROR

}
