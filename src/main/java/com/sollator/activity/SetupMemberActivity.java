package com.sollator.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.galdalia.security.R;
import com.sollator.fragment.PermissionListFragment;
import com.sollator.receiver.AdminReceiver;

import app.base.AppPermissionSettingsListener;
import app.base.CloseOnBroadcastActivity;
import app.base.SyncThenSetupTask;
import app.dialog.WarningDialog;
import app.util.PermissionUtils;

/**
 * The permissions wizard of a supervised device's setup: the permission list, each row opening
 * its system screen, and a button that syncs and goes on (to the Flutter screen, or back to the
 * child's settings when started from there).
 */
public class SetupMemberActivity extends CloseOnBroadcastActivity
        implements PermissionListFragment.PermissionDialogListener {

    /** This app's device admin, which the wizard asks the user to enable. */
    public static ComponentName deviceAdminComponent =
            new ComponentName(R.class.getPackage().getName(), AdminReceiver.class.getName());

    /** This screen, once it has been opened. */
    public static ComponentName setupComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupComponent = getComponentName();
        setContentView(R.layout.activity_setup_member);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.setup_member_container, new PermissionListFragment()).commit();
        }
        findViewById(R.id.setup_member_continue_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.post(new SyncThenSetupTask(SetupMemberActivity.this));
            }
        });
    }

    /** The request codes are those of the Flutter wizard's calls. */
    @Override
    public void onPermissionSelected(PermissionListFragment.PermissionType permissionType) {
        switch (permissionType) {
        case ACCESSIBILITY:
            startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), 5);
            break;
        case READ_PHONE_STATE:
            PermissionUtils.requestPhoneStatePermissions(this, 9);
            break;
        case USAGE_ACCESS:
            startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), 3);
            break;
        case VPN:
            // prepare answers null when the VPN is already allowed; that, like a failure, counts
            // as a cancelled request.
            try {
                startActivityForResult(VpnService.prepare(this), 6);
            } catch (Throwable error) {
                onActivityResult(6, 0, null);
            }
            break;
        case LOCATION:
            PermissionUtils.requestLocationPermissions(this, 7);
            break;
        case DEVICE_ADMIN:
            Intent adminAllow = new Intent("android.app.action.ADD_DEVICE_ADMIN");
            adminAllow.putExtra("android.app.extra.DEVICE_ADMIN", deviceAdminComponent);
            adminAllow.putExtra("android.app.extra.ADD_EXPLANATION",
                    getResources().getString(R.string.device_admin_activation_explanation_description));
            startActivityForResult(adminAllow, 1);
            break;
        case CALL_LOG:
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG}, 10);
            break;
        case CONTACTS:
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 10);
            break;
        case CALL_LOG_AND_CONTACTS:
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG,
                    Manifest.permission.READ_CONTACTS}, 10);
            break;
        default:
            break;
        }
    }

    /** A permission denied for good can only be allowed in this app's settings. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                WarningDialog settingsDialog = new WarningDialog(this, requestCode == 7
                        ? R.string.warning_permission_not_activated_go_settings_description_location_security
                        : R.string.warning_permission_not_activated_go_settings_description);
                settingsDialog.setPositiveButton(R.string.go_to_settings,
                        new AppPermissionSettingsListener(this, settingsDialog));
                settingsDialog.setNegativeButton(R.string.cancel);
                settingsDialog.show();
                return;
            }
        }
    }

    /** Called by SyncThenSetupTask once the sync has been started. */
    public void proceedToSetup() {
        if (!getIntent().getBooleanExtra("started_from_child_activity", false)) {
            startActivity(new Intent(this, GaldaliaFlutterActivity.class));
        }
        finish();
    }
}
