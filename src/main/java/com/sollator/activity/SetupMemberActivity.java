package com.sollator.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.galdalia.security.R;
import com.sollator.receiver.AdminReceiver;

import app.base.CloseOnBroadcastActivity;

/**
 * The permissions wizard of a supervised device's setup. The wizard runs in the Flutter screen
 * (showPermissionsWizardPage, the allow* calls, finishWizard), so this screen goes on there.
 */
public class SetupMemberActivity extends CloseOnBroadcastActivity {

    /** This app's device admin, which the wizard asks the user to enable. */
    public static ComponentName deviceAdminComponent =
            new ComponentName(R.class.getPackage().getName(), AdminReceiver.class.getName());

    /** This screen, once it has been opened. */
    public static ComponentName setupComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupComponent = getComponentName();
        proceedToSetup();
    }

    public void proceedToSetup() {
        startActivity(new Intent(this, GaldaliaFlutterActivity.class));
        finish();
    }
}
