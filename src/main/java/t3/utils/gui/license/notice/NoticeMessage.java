/*
 * Value holder pairing message text with a severity; a null severity is stored as INFO, so
 * severity is never null.
 */
package t3.utils.gui.license.notice;

/**
 * A message shown above a licence banner's description, with its severity.
 */
class NoticeMessage {
	final String text;
	final NoticeSeverity severity;

	NoticeMessage(String text, NoticeSeverity severity) {
		this.text = text;
		this.severity = severity == null ? NoticeSeverity.INFO : severity;
	}
}
