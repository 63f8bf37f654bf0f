/*
 * Process-wide key/value cache of Cacheable objects. Entries are evicted when expired, both lazily
 * on lookup and by a background thread started when the class loads. All access to the map goes
 * through the CacheManager class lock.
 */
package se.talrimex.one.utils.cache;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

public class CacheManager {

    private static HashMap<String, Cacheable> cache = new HashMap<String, Cacheable>();

    static {
        try {
            // Sweeper thread that removes expired entries every 100 000 ms (100 s). It holds the
            // same class lock as the synchronized static methods, so it never runs during a put or
            // get.
            Thread t = new Thread(new Runnable() {
                int milliSecondSleepTime = 100000;

                public void run() {
                    try {
                        // noinspection InfiniteLoopStatement
                        while (true) {
                            synchronized (CacheManager.class) {
                                Iterator<Cacheable> it = cache.values().iterator();
                                while (it.hasNext()) {
                                    if (it.next().isExpired()) {
                                        it.remove();
                                    }
                                }
                            }
                            Thread.sleep(milliSecondSleepTime);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        } catch (Exception ignored) {
            // Nothing to do here
        }
    }

    /**
     * Replaces any existing entry that has the same key.
     */
    public static synchronized void putCache(Cacheable obj) {
        Log.d("Telenor One", "CacheManager: storing in cache: " + obj.getKey());
        cache.put(obj.getKey(), obj);
    }

    /**
     * Returns null both for a missing key and for an expired entry, and removes the expired entry.
     */
    public static synchronized Cacheable getCache(String key) {
        Cacheable result = cache.get(key);
        if (result == null) {
            return null;
        }
        if (result.isExpired()) {
            cache.remove(key);
            return null;
        }
        Log.d("Telenor One", "CacheManager: getting from cache: " + result.getKey());
        return result;
    }
}
