package app.utils;

/**
 * Object that uses lazy evaluation for the deserialization of XML into POJO.
 */
public class SerializedValue {
    /** live instance or null if not deserialized yet */
    Object value = null;
    /** serialized form */
    String xml;
    
    private SerializedValue(String xml) {
        this.xml = xml;
    }

    /** Classic "by value" instantiation. */
    public static SerializedValue fromObject(Object value) {
        // Serializes right away, so later changes to the passed object are not reflected.
        return new SerializedValue(XmlSerializer.toXML(value));
    }
    
    /** Instantiation from "raw" serialized form (e.g. when reading the preference files, etc.). */
    public static SerializedValue fromXml(String xml) {
        return new SerializedValue(xml);
    }
    
    /** Get the POJO, deserializing the XML on first access.
     */
    public Object getObject() {
        // A null result is not cached, so it is deserialized again on every call.
        if (value == null) {
            // First accesses the POJO will trigger deserialization, hence possible delay
            value = XmlSerializer.fromXML(xml);
        }
        return value;
    }
    
    public String getXml() {
        return xml;
    }
}
