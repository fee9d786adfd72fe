package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API (not served): why initialising failed. The
 * stand-in's player view never fails, so no value is needed.
 */
public enum YouTubeInitializationResult {
}
