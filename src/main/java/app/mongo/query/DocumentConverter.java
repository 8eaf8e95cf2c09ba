/*
 * Turns a BSON Document into plain Java maps, lists, strings, numbers and booleans, so the result
 * can be serialized without BSON types. toMap and convertValue call each other to handle nested
 * documents, and convertList converts arrays one element at a time. LinkedHashMap and ArrayList
 * keep the original key and element order.
 */
package app.mongo.query;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

public class DocumentConverter {
    private DocumentConverter() {
    }

    /**
     * A null document yields an empty map rather than null, so callers can iterate the result
     * directly.
     */
    public static Map toMap(Document doc) {
        if (doc == null) {
            return new LinkedHashMap();
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        for (Map.Entry entry : doc.entrySet()) {
            linkedHashMap.put((String) entry.getKey(), convertValue(entry.getValue()));
        }
        return linkedHashMap;
    }

    /**
     * The order of checks matters because Decimal128 is itself a Number. Testing extended types
     * before the primitive pass-through is what turns it into a BigDecimal. Any type not handled
     * here ends up as its toString text.
     */
    private static Object convertValue(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof Document) {
            return toMap((Document) obj);
        }
        if (obj instanceof List) {
            return convertList((List) obj);
        }
        if (isExtendedType(obj)) {
            return convertExtendedType(obj);
        }
        if (isPrimitiveType(obj)) {
            return obj;
        }
        return obj.toString();
    }

    private static List convertList(List list) {
        ArrayList arrayList = new ArrayList(list.size());
        for (Object item : list) {
            arrayList.add(convertValue(item));
        }
        return arrayList;
    }

    private static boolean isExtendedType(Object obj) {
        return (obj instanceof ObjectId) || (obj instanceof Date) || (obj instanceof Binary) || (obj instanceof Decimal128);
    }

    /**
     * ObjectId becomes its hex string, Date becomes an ISO-8601 UTC instant string, and Binary
     * becomes the Base64 text of its bytes.
     */
    private static Object convertExtendedType(Object obj) {
        if (obj instanceof ObjectId) {
            return ((ObjectId) obj).toHexString();
        }
        if (obj instanceof Date) {
            return ((Date) obj).toInstant().toString();
        }
        if (obj instanceof Binary) {
            return Base64.getEncoder().encodeToString(((Binary) obj).getData());
        }
        if (obj instanceof Decimal128) {
            return decimalToJava((Decimal128) obj);
        }
        return obj.toString();
    }

    /**
     * A value that BigDecimal cannot express, such as NaN, falls back to its string form.
     */
    private static Object decimalToJava(Decimal128 decimal128) {
        try {
            return decimal128.bigDecimalValue();
        } catch (ArithmeticException unused) {
            return decimal128.toString();
        }
    }

    private static boolean isPrimitiveType(Object obj) {
        return (obj instanceof String) || (obj instanceof Number) || (obj instanceof Boolean);
    }
}
