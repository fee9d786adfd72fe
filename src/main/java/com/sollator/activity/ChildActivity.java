package com.sollator.activity;

import android.content.Intent;
import android.os.Bundle;

import app.base.CloseOnBroadcastActivity;

/**
 * The app's own screens on a supervised device, behind the parent's password: without
 * extra_unlocked it puts up the lock screen (mode 1), whose match comes back here unlocked.
 */
public class ChildActivity extends CloseOnBroadcastActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (getIntent().getBooleanExtra("extra_unlocked", false)) {
            intent = new Intent(this, GaldaliaFlutterActivity.class);
        } else {
            intent = new Intent(this, LockerActivity.class);
            intent.setAction("action_lock");
            intent.putExtra("extra_lock_mode", 1);
        }
        startActivity(intent);
        finish();
    }
}
