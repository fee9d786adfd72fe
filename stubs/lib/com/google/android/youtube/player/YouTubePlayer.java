package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API (not served): the player handed to
 * OnInitializedListener.
 */
public interface YouTubePlayer {

    void loadVideo(String videoId, int timeMillis);

    /** What initialises a player (the player view). */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }
}
