package se.talrimex.one.common.data;

// Used to cache responses
public interface ResponseRepository {
    // The endpoint is the value that 'identifies' the cached value
    abstract class Endpoint {
        public abstract String getKey();
    }

    void set(String endpoint, String response);

    String get(Endpoint endpoint, Object... args);
}
