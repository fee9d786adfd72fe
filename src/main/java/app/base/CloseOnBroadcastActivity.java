/*
 * Base screen that closes itself on request and passes the closing down the back stack: a local
 * broadcast received while resumed, or a child returning result 888, finishes it with result 888,
 * so each parent that started it for result finishes too. The receiver is registered in onResume
 * and removed in onPause, so only the resumed screen reacts, and a static flag in
 * FCMListenerService is held true for the same span. It also draws content behind a transparent
 * status bar and clears the shared font map when destroyed.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollator.activity.MainActivity;
import com.sollator.service.FCMListenerService;

import app.util.FontTypeMap;

import java.util.HashMap;

public class CloseOnBroadcastActivity extends AppCompatActivity {
    public Toolbar toolbar;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 777 only closes this screen; 888 is handed on as this screen's own result, so a stack of
        // screens opened for result unwinds one by one.
        switch (resultCode) {
        case 777:
            finish();
            break;
        case 888:
            setResult(888);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HashMap<String, String> hashMap = FontTypeMap.fontByViewType;
        // Destroying any screen of this type empties the shared font cache and drops its
        // singleton.
        if (hashMap != null)
            hashMap.clear();
        FontTypeMap.instance = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        FCMListenerService.prioritySyncBusy = false;
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        // Lollipop and later get a transparent status bar with the layout drawn under it; KitKat
        // gets the translucent status flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                                 WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver,
                                                                 new IntentFilter("intent_close_all_activities"));
        FCMListenerService.prioritySyncBusy = true;
    }

    public BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("intent_close_all_activities"))
                closeWithResult();
        }
    };
    /**
     * Sends a user who is not signed in to the start screen, where signing in begins, and closes
     * this screen.
     */
    public void startRegistration() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Uses the same result code as onActivityResult, so the parent that started this screen also
     * finishes.
     */
    public void closeWithResult() {
        setResult(888);
        finish();
    }
}
