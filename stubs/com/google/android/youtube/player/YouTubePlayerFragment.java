/*
 * A plain stand-in for the YouTube player fragment, so the app runs under Robolectric. A framework
 * (android.app) Fragment, placed with a <fragment> tag and found with
 * getFragmentManager().findFragmentById. Its view is a black frame holding one TextView; it plays
 * nothing. initialize() posts to the main looper onInitializationSuccess with a new player
 * (wasRestored false; an earlier player of this fragment is released), or
 * onInitializationFailure(DEVELOPER_KEY_INVALID) for a null or empty key. When the player is asked
 * to cue a video, the TextView reads "Video: <video id>"; a released player clears it.
 */
package com.google.android.youtube.player;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

@SuppressWarnings("deprecation")
public class YouTubePlayerFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView videoTextView;
    private Player player;
    private String videoId;

    public YouTubePlayerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setBackgroundColor(Color.BLACK);
        videoTextView = new TextView(inflater.getContext());
        videoTextView.setTextColor(Color.WHITE);
        videoTextView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        videoTextView.setPadding(padding, padding, padding, padding);
        frame.addView(videoTextView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showVideo();
        return frame;
    }

    @Override
    public void onDestroyView() {
        videoTextView = null;
        super.onDestroyView();
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (player != null) {
            player.release();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerFragment.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                    return;
                }
                player = new Player();
                listener.onInitializationSuccess(YouTubePlayerFragment.this, player, false);
            }
        });
    }

    private void showVideo() {
        if (videoTextView != null) {
            videoTextView.setText(videoId != null ? "Video: " + videoId : "");
        }
    }

    private class Player implements YouTubePlayer {

        private boolean released;

        @Override
        public void cueVideo(String videoId) {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
            YouTubePlayerFragment.this.videoId = videoId;
            showVideo();
        }

        @Override
        public void release() {
            if (released) {
                return;
            }
            released = true;
            if (player == this) {
                player = null;
                YouTubePlayerFragment.this.videoId = null;
                showVideo();
            }
        }
    }
}
