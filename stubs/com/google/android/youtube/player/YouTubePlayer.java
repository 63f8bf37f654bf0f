/*
 * A plain stand-in for the YouTube player, so the app runs under Robolectric. YouTubePlayerFragment
 * hands one to OnInitializedListener.onInitializationSuccess; cueVideo makes the fragment show the
 * video id; a released player throws IllegalStateException when used again.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void cueVideo(String videoId);

    void release();

    interface Provider {

        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
