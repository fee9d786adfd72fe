/*
 * Plays one video inside a toolbar-topped screen. onCreate installs the toolbar as the action bar
 * and tints its back arrow white on Lollipop and newer. It then initializes the player view with
 * an API key. When that succeeds, the video id stored under "youtubeDemoId" is loaded and the
 * player is kept in a field. onPostCreate makes the status bar transparent and lets the layout
 * extend behind it. Every menu item acts as back.
 */
package com.sollator.activity;

import android.app.ActionBar;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.galdalia.security.R;

import androidx.core.content.ContextCompat;
import app.util.PreferenceStore;

public class YoutubeActivity extends YouTubeBaseActivity {

	/**
	 * Assigned in the success callback; it stays null if initialization fails.
	 */
	public YouTubePlayer youTubePlayer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youtube);

		// appBar stays null below Lollipop, so every use of it sits behind the same version check.
		Toolbar appBar = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			appBar = (Toolbar) findViewById(R.id.activity_youtube_toolbar);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setActionBar(appBar);
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle(null);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// SRC_ATOP recolors the arrow white while keeping its transparency. A toolbar without
			// a navigation icon is skipped.
			Drawable backArrowDrawable = appBar.getNavigationIcon();
			if (backArrowDrawable != null) {
				backArrowDrawable.setColorFilter(ContextCompat.getColor(getApplicationContext(), android.R.color.white),
						PorterDuff.Mode.SRC_ATOP);
			}
		}

		YouTubePlayerView playerView = (YouTubePlayerView) findViewById(R.id.activity_youtube_pv);
		String apiKey = com.google.firebase.messaging.AppHelpers.youtubeKeyOrDefault("");
		YouTubePlayer.OnInitializedListener listener =
				new YouTubePlayer.OnInitializedListener() {
					@Override
					public void onInitializationSuccess(YouTubePlayer.Provider provider,
					              YouTubePlayer player,
					              boolean wasRestored) {
						String videoId = (String) PreferenceStore.getValue(YoutubeActivity.this,
								"youtubeDemoId", "", "X9KT86Fr3l0");
						youTubePlayer = player;
						// Playback starts at 0 ms.
						player.loadVideo(videoId, 0);
					}

					@Override
					public void onInitializationFailure(YouTubePlayer.Provider provider,
					              YouTubeInitializationResult error) {
					}
				};
		playerView.initialize(apiKey, listener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, not only home, triggers back; the superclass result is still returned.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Color 0 is fully transparent and the layout flags draw content behind the status
			// bar. From Marshmallow on, the light flag also switches the status icons to dark.
			getWindow().setStatusBarColor(0);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
			else {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
		}
	}
}
