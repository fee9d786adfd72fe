package com.sollator.activity;

import static org.junit.Assert.assertEquals;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class YoutubeActivityTest {

    @Test
    public void playsTheDemoVideoFromThePreferenceElseTheFallback() {
        YoutubeActivity activity = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        assertEquals("X9KT86Fr3l0", ((YouTubePlayerView.Player) activity.youTubePlayer).videoId);

        PreferenceStore.put(RuntimeEnvironment.getApplication(), "youtubeDemoId", "demo42");
        activity = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        assertEquals("demo42", ((YouTubePlayerView.Player) activity.youTubePlayer).videoId);
    }
}
