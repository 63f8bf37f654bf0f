/*
 * Counts open requests per key so a caller can tell when none remain. dec never goes below zero,
 * so a dec without a matching inc leaves the count at 0. isZero sums every key: after inc("a"),
 * inc("b") and dec("a") it stays false until "b" is decremented.
 */
package se.talrimex.one.utils;

import java.util.HashMap;
import java.util.Map;

public class OutgoingRequestCounter {

    Map<String,Integer> map = new HashMap<String, Integer>();

    public void inc(String key) {
        int v = 0;
        if (map.containsKey(key)) {
            v = map.get(key);

        }

        map.put(key, ++v);
    }

    public void dec(String key) {
        int v = 0;
        if (map.containsKey(key)) {
            v = map.get(key);
        }
        map.put(key, (v > 0 ? --v : v));
    }

    public boolean isZero() {
        int total = 0;
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            total += entry.getValue();
        }
        return total == 0;
    }
}
