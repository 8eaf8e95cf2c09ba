/*
 * Enumerates the date-parsing choices an import column can carry, with NONE for columns not parsed
 * as dates.
 */
package app.utils.export;

/**
 * How the text of an imported date column is read: as ISO-8601, in the user's locale, or with its
 * day, month and year parts in the named order. NONE for columns that are not dates.
 */
public enum DateFormatHint
{
    NONE,
    DATE_ISO,
    DATE_LOCALE,
    DATE_MDY,
    DATE_DMY,
    DATE_YMD,
    DATE_MYD,
    DATE_DYM,
    DATE_YDM
}
