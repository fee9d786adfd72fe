package com.sollator.activity;

import app.util.ConnectionCheckTask;

import io.flutter.embedding.android.FlutterActivity;

/**
 * The app's first screen: hosts the Flutter UI, which calls the native side over method channels.
 */
public class GaldaliaFlutterActivity extends FlutterActivity implements ConnectionCheckTask.ConnectionCheckListener {

    @Override
    public void onCheckStarted() {
    }

    @Override
    public void onResult(String result) {
    }
}
