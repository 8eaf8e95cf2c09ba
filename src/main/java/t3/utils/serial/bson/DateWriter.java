/*
 * Serializes a java.util.Date as an extended JSON $date object, with its string formatted in the
 * time zone taken from the application preferences.
 */
package t3.utils.serial.bson;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import app.utils.DumpOption;
import t3.utils.store.AppPreferences;
import t3.utils.time.DateFormats;
import t3.utils.time.DateTimeFormats;

/**
 * Writes a Date as an extended JSON "$date" value in the configured time zone.
 */
class DateWriter extends BsonValueSerializer
{
	private final DateTimeFormatter formatter;

	DateWriter( )
	{
		super( );

		// The formatter is fetched once per writer, but the zone is looked up again on every
		// writeValue call.
		formatter = DateTimeFormats.getDateTimeFormatter( );
	}

	@Override
	public void writeValue(
			final Object aValue,
			final StringBuilder aBuilder,
			final DumpOption aDumpOption )
	{
		append( aBuilder, "{ \"$date\" : " );
		append( aBuilder, "\"" );

		final ZonedDateTime lZT =
				DateFormats.toZonedDateTime( ((Date) aValue).toInstant( ),
						AppPreferences.getInstance( ).getZoneId( ) );

		append( aBuilder, formatter.format( lZT ) );

		append( aBuilder, "\"" );
		append( aBuilder, " }" );
	}
}
