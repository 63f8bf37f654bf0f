package se.talrimex.one.utils.cache;

/**
 * Interface small time reused cached objects that will expire sometime in the future
 */
public interface Cacheable {
    String getKey();
    boolean isExpired();
}
