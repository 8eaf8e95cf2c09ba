/*
 * Guava cache weigher that counts key length plus value length, with null as 0: key color and
 * value blue weigh 9.
 */
package t3.utils.store;

import com.google.common.base.Strings;
import com.google.common.cache.Weigher;

class StringWeigher implements Weigher<String, String> {

    @Override
    public int weigh(String key, String value) {
        return Strings.nullToEmpty(key).length() + Strings.nullToEmpty(value).length();
    }

}
