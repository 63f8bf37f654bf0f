package se.talrimex.one.utils.cache;

import android.util.Log;

import java.util.HashMap;

public class CacheManager {

    private static HashMap<String, Cacheable> cache = new HashMap<String, Cacheable>();

    static {
        try {
            Thread t = new Thread(new Runnable() {
                int milliSecondSleepTime = 100000;

                public void run() {
                    try {
                        // noinspection InfiniteLoopStatement
                        while (true) {
                            for (String key : cache.keySet()) {
                                Cacheable value = cache.get(key);
                                if (value.isExpired()) {
                                    cache.remove(key);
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
        } catch (Exception ignored) {
            // Nothing to do here
        }
    }

    public static void putCache(Cacheable obj) {
        Log.d("Telenor One", "CacheManager: storing in cache: " + obj.getKey());
        cache.put(obj.getKey(), obj);
    }

    public static Cacheable getCache(String key) {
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
