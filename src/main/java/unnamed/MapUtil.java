/*
 * Builds an insertion-ordered map from key-value pairs, so its string form lists keys in the order
 * given, which the tests compare against; a repeated key keeps its first position but takes its
 * last value.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class MapUtil {
    public static LinkedHashMap<String, Object> mapOf(KeyValue[] entries) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (KeyValue entry : entries) {
            map.put(entry.key, entry.value);
        }
        return map;
    }
}
