/*
 * Serializes a Binary, or a raw byte array, as an extended JSON $binary object that holds base64
 * data and a two-digit hex subtype.
 */
package t3.utils.serial.bson;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;

import app.utils.DumpOption;

/**
 * Writes binary data as an extended JSON "$binary" value.
 */
class BinaryWriter extends BsonValueSerializer
{
	BinaryWriter( )
	{
		super( );
	}

	@Override
	public void writeValue(
			final Object aValue,
			final StringBuilder aBuilder,
			final DumpOption aDumpOption )
	{
		// Any other value type keeps these defaults, so it is written as empty data with type
		// "00".
		byte lSubType = 0;
		byte[] lBytes = null;

		if ( aValue instanceof Binary )
		{
			final Binary lBinary = (Binary) aValue;
			lBytes = lBinary.getData( );
			lSubType = lBinary.getType( );
		}
		else if ( aValue instanceof byte[] )
		{
			lBytes = (byte[]) aValue;

			// Treat all byte arrays as type 0 binaries.
			lSubType = 0x0;
		}

		append( aBuilder, "{ \"$binary\" : \"" );

		if ( null != lBytes )
		{
			append( aBuilder, BaseEncoding.base64( ).encode( lBytes ) );
		}

		append( aBuilder, "\", \"$type\" : \"" );

		// Masking with 0xFF keeps negative subtypes unsigned, and padding replaces the space with
		// a zero: for example 4 becomes "0x 4", then "0x04", and substring(2) leaves "04".
		final String lSubTypeString =
				String.format( "0x%2s",
						Integer.toHexString( lSubType & 0xFF ) ).replace( ' ', '0' )
						.substring( 2 );

		append( aBuilder, lSubTypeString );

		append( aBuilder, "\" }" );
	}
}
