/*
 * A plain stand-in for the YouTube player's initialization result, so the app runs under
 * Robolectric. The stand-in fails an initialization only for a missing developer key.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    DEVELOPER_KEY_INVALID
}
