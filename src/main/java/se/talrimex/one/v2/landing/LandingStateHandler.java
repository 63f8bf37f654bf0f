package se.talrimex.one.v2.landing;

public abstract class LandingStateHandler {
    public abstract void handleState();

    public enum SessionState {
        NEW,                // App-state does not include selected subscription
        RESUMING,           // App-state includes selected but not claimed subscription
        RESUMING_WITH_CLAIM // App-state does include claimed- and selected subscription
    }
}
