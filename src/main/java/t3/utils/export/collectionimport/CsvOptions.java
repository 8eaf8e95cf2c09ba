/*
 * Mutable settings shared by the tab and applySource; by default the header row is on and nothing
 * is trimmed.
 */
package t3.utils.export.collectionimport;

/**
 * The reading options the CSV import tab edits: whether the first line is a header row
 * ({@code checked}) and which ends of the values are trimmed.
 */
class CsvOptions
{
	boolean checked = true;
	boolean trimLeading;
	boolean trimTrailing;
}
