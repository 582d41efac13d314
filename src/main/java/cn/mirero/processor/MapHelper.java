/*
 * Puts a key and value into the given map, replacing any earlier value.
 */
package cn.mirero.processor;

import java.util.Map;

public final class MapHelper {
    private MapHelper() {
    }

    public static void put(Map<String, String> map, String key, String value) {
        map.put(key, value);
    }
}
