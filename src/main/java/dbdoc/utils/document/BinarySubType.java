/*
 * Maps a BSON binary sub-type byte to a short name and a one-sentence description for display;
 * both methods switch on the same codes.
 */
package dbdoc.utils.document;

/**
 * Names and descriptions of the BSON binary sub-types.
 */
public final class BinarySubType {

	/**
	 * Holds only static lookups, so it is never instantiated.
	 */
	private BinarySubType() {
	}

	public static String name(byte subType) {
		switch (subType) {
			case 0: return "Generic";
			case 1: return "Function";
			case 2: return "Binary (Old)";
			case 3: return "UUID (Old)";
			case 4: return "UUID";
			case 5: return "MD5";
			case 6: return "Encrypted";
			case 7: return "Compressed Column";
			case 8: return "Sensitive";
			case 9: return "Vector";
			// The & 0xFF reads the signed byte as 0..255. Byte -128 becomes 128, which is at least
			// 0x80 and gives "User Defined", while 10 gives "Unknown (10)".
			default: return (subType & 0xFF) >= 0x80 ? "User Defined" : "Unknown (" + (subType & 0xFF) + ")";
		}
	}

	public static String description(byte subType) {
		switch (subType) {
			case 0: return "Generic binary data.";
			case 1: return "A function.";
			case 2: return "Binary data in the old format.";
			case 3: return "A UUID in the old, driver-specific byte order.";
			case 4: return "A UUID in the standard byte order.";
			case 5: return "An MD5 hash.";
			case 6: return "Encrypted BSON value.";
			case 7: return "A compressed time-series column.";
			case 8: return "Sensitive data that is not to be logged.";
			case 9: return "A dense vector of numbers.";
			// Uses the same 0x80 split as name.
			default: return (subType & 0xFF) >= 0x80 ? "Binary data of a user-defined sub-type." : "A sub-type BSON does not define.";
		}
	}
}
