/*
 * Returns the keys absent from the map, as a Guava view: keys {a, b, c} against map keys {b, x}
 * give {a, c}.
 */
package t3.utils.store;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

public class KeyDifference {

    public static Set difference(Set keys, Map map) {
        return Sets.difference(keys, Sets.intersection(keys, map.keySet()));
    }

}
