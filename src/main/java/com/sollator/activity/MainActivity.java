package com.sollator.activity;

import android.content.Intent;
import android.os.Bundle;

import app.base.CloseOnBroadcastActivity;
import app.util.ConnectionCheckTask;

/**
 * Launch entry that only forwards to GaldaliaFlutterActivity in a new, cleared task. It finishes
 * when a connection check reports a result.
 */
public class MainActivity extends CloseOnBroadcastActivity implements ConnectionCheckTask.ConnectionCheckListener {

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, GaldaliaFlutterActivity.class);
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void onResult(String result) {
        finish();
    }

    @Override
    public void onCheckStarted() {
    }
}
