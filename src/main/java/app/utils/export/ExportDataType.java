/*
 * Pairs each document field type with a display name and, for dates, a DateFormatHint; the
 * two-argument constructor gives non-date constants DateFormatHint.NONE.
 */
package app.utils.export;

import dbdoc.utils.document.FieldType;

public enum ExportDataType
{

    STRING( FieldType.STRING, "String" ),
    INTEGER( FieldType.NUMBER_INT, "Integer" ),
    LONG( FieldType.NUMBER_LONG, "Long" ),
    DECIMAL128( FieldType.NUMBER_DECIMAL, "Decimal128" ),
    DOUBLE( FieldType.NUMBER, "Double" ),
    DATE_ISO( FieldType.DATE, "Date (ISO)", DateFormatHint.DATE_ISO ),
    DATE_LOCALE( FieldType.DATE, "Date (Locale)", DateFormatHint.DATE_LOCALE ),
    DATE_MDY( FieldType.DATE, "Date (MDY)", DateFormatHint.DATE_MDY ),
    DATE_DMY( FieldType.DATE, "Date (DMY)", DateFormatHint.DATE_DMY ),
    DATE_YMD( FieldType.DATE, "Date (YMD)", DateFormatHint.DATE_YMD ),
    DATE_MYD( FieldType.DATE, "Date (MYD)", DateFormatHint.DATE_MYD ),
    DATE_DYM( FieldType.DATE, "Date (DYM)", DateFormatHint.DATE_DYM ),
    DATE_YDM( FieldType.DATE, "Date (YDM)", DateFormatHint.DATE_YDM ),
    OBJECTID( FieldType.OBJECT_ID, "ObjectID" ),
    BOOLEAN( FieldType.BOOLEAN, "Boolean" );

    public final FieldType type;
    public final String name;
    public final DateFormatHint hint;

    ExportDataType( FieldType type, String name )
    {
        this( type, name, DateFormatHint.NONE );
    }

    ExportDataType( FieldType type, String name, DateFormatHint hint )
    {
        this.type = type;
        this.name = name;
        this.hint = hint;
    }

    /**
     * A linear scan returns the first constant whose type equals the argument, else null. All
     * eight DATE_* constants share FieldType.DATE, so valueOf(FieldType.DATE) returns DATE_ISO,
     * the first one declared; a null argument matches nothing and also gives null.
     */
    public static ExportDataType valueOf( FieldType type )
    {
        for ( ExportDataType et : ExportDataType.values() )
        {
            if ( et.type.equals( type ) )
                return et;
        }
        return null;
    }

}
