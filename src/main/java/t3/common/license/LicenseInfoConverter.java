/*
 * Converts LicenseInfo objects to and from XStream map XML. When writing, the license info is
 * first flattened with toMap and then written by the inherited map logic. When reading, entries go
 * into a fresh string map that LicenseInfo.fromMap rebuilds into a license info. canConvert limits
 * this converter to LicenseInfo and its subclasses.
 */
package t3.common.license;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.HashMap;
import java.util.Map;

/**
 * XStream converter between a LicenseInfo and a map
 */
public class LicenseInfoConverter extends MapConverter {

    /**
     * Create a new LicenseInfoConverter
     *
     * @param mapper the XStream mapper instance
     */
    public LicenseInfoConverter(Mapper mapper) {
        super(mapper);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer,
            MarshallingContext context) {
        // The inherited map writing only sees the map that toMap returns, so the XML holds
        // whatever toMap puts in it.
        super.marshal(((LicenseInfo) source).toMap(), writer, context);
    }

    public LicenseInfo readFromMap(HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        // A new map is made for each read, so entries never carry over between reads, and fromMap
        // receives only the keys found in this XML element.
        Map<String, String> readMap = new HashMap<>();
        populateMap(reader, context, readMap);

        return LicenseInfo.fromMap(readMap);
    }

    @Override
    public boolean canConvert(Class type) {
        return LicenseInfo.class.isAssignableFrom(type);
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader,
            UnmarshallingContext context) {
        return readFromMap(reader, context);
    }
}
