/*
 * Static facade over XStream: every toXML and fromXML call goes through one shared instance built
 * by create(). Callers that need aliases take their own instance from create(), so their settings
 * stay out of the shared one.
 */
package app.utils;

import com.thoughtworks.xstream.XStream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * XML serialization of the program's own objects (settings, saved states) with XStream. Reading
 * is allowed for the program's classes and the basic Java, BSON and date types only.
 */
public final class XmlSerializer {

	/**
	 * In XStream wildcards "**" matches a package and all its subpackages; fromXML refuses to read
	 * any class outside these patterns.
	 */
	private static final String[] ALLOWED_TYPES = { "t3.**", "app.**", "org.bson.**", "java.time.**", "java.util.**" };

	/**
	 * Must stay below ALLOWED_TYPES: static fields initialise in order, and create() reads the
	 * array while this field is being set.
	 */
	private static final XStream SHARED = create();

	private XmlSerializer() {
	}

	/** A new XStream with the program's settings, for callers that add their own aliases. */
	public static XStream create() {
		XStream xstream = new XStream();
		xstream.allowTypesByWildcard(ALLOWED_TYPES);
		return xstream;
	}

	/** Same as {@link #create()}. */
	public static XStream createXStream() {
		return create();
	}

	/** The shared XStream; it must not be given aliases or converters. */
	public static XStream getInstance() {
		return SHARED;
	}

	/** Same as {@link #getInstance()}. */
	public static XStream getXStream() {
		return SHARED;
	}

	public static String toXML(Object value) {
		return SHARED.toXML(value);
	}

	/** Writes the XML to the stream, which is flushed but not closed. */
	public static void toXML(Object value, OutputStream output) {
		SHARED.toXML(value, output);
	}

	public static Object fromXML(String xml) {
		return SHARED.fromXML(xml);
	}

	/** Reads one object from the stream, which is not closed. */
	public static Object fromXML(InputStream input) {
		return SHARED.fromXML(input);
	}
}
