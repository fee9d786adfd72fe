package app.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.sollator.activity.SetupMemberActivity;
import com.sollator.activity.SubAdminActivity;
import com.sollator.service.MonitorService;
import com.makeramen.roundedimageview.RoundedImageView;

import app.base.CloseOnBroadcastActivity;
import app.config.ConnectivityInfo;
import app.crashlytics.DeviceStatusProvider;
import app.data.Member;
import app.db.DataStore;
import app.device.SessionState;
import app.device2.EnrollmentManager;
import app.device2.SyncHelper;
import app.dialog.WarningDialog;
import app.util.AnalyticsLogger;
import app.util.AppPreferences;
import app.util.ConfigInitializer;
import app.util.ConnectionCheckTask;
import app.util.DeviceUtils;
import app.util.RemoteSaveTask;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Settings screen for one linked device. It shows member and device details, the unlink or delete
 * action, the permissions setup entry and the admin privacy entry.
 */
public class ChildSettingsFragment extends BaseTaggedFragment implements RemoteSaveTask.TaskListener, ConnectionCheckTask.ConnectionCheckListener {
    public long deviceId;
    public Context context;
    public TextView nameText, deviceText, osText, appVersionText, linkedTimeText;
    public RoundedImageView photoView;
    public ProgressDialog progressDialog, deviceProgressDialog;
    public WarningDialog dialog;
    public boolean layoutAdjusted = false;
    public Button deleteButton, permissionsButton;
    public RemoteSaveTask unlinkTask;
    public ConnectionCheckTask deleteDeviceTask;
    public final boolean permissionsEnabled = true;

    public ChildSettingsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagTracking = false;
        if (getArguments() != null)
            deviceId = getArguments().getLong("extra_device_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.galdalia.security.R.layout.fragment_child_settings, container, false);
        // If the store has no record for deviceId, the device saved in preferences is used. Its
        // locale is read next without a null check.
        SessionState device = DataStore.getDevice(getContext(), deviceId);
        if(device == null)
            device = AppPreferences.getDevice(getContext());
        // locale is the same field refreshView shows as the OS text. When it contains "iOS", the
        // Apple icon is used.
        boolean iOS = device.locale.contains("iOS");
        boolean isPending = iOS && device.pending.booleanValue();
        nameText = view.findViewById(com.galdalia.security.R.id.child_settings_name_tv);
        photoView = view.findViewById(com.galdalia.security.R.id.child_settings_photo_rim);
        deviceText = view.findViewById(com.galdalia.security.R.id.child_settings_device_tv);
        osText = view.findViewById(com.galdalia.security.R.id.child_settings_os_tv);
        appVersionText = view.findViewById(com.galdalia.security.R.id.child_settings_app_version_tv);
        linkedTimeText = view.findViewById(com.galdalia.security.R.id.child_settings_linked_time_tv);
        ImageView profileIcon = view.findViewById(com.galdalia.security.R.id.child_settings_profile_iv);
        ImageView deviceIcon = view.findViewById(com.galdalia.security.R.id.child_settings_device_iv);
        ImageView osIcon = view.findViewById(com.galdalia.security.R.id.child_settings_os_iv);
        ImageView timeIcon = view.findViewById(com.galdalia.security.R.id.child_settings_linked_time_iv);
        ImageView appVersionIcon = view.findViewById(com.galdalia.security.R.id.child_settings_app_version_icon_iv);

        deleteButton = view.findViewById(com.galdalia.security.R.id.child_settings_delete_child);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any dialog already showing is closed first, so the dialog field only ever holds
                // the latest one.
                if (dialog != null)
                    dialog.dismiss();
                dialog = new WarningDialog(ChildSettingsFragment.this, getString(com.galdalia.security.R.string.delete_child_dialog_confirmation_title), getString(com.galdalia.security.R.string.delete_child_dialog_data_lost), true);
                // The listener keeps its own dialog, because the dialog field may have been
                // replaced by the time the button is pressed.
                final WarningDialog warningDialog = dialog;
                dialog.setPositiveButton(com.galdalia.security.R.string.unlink, dialog.new DefaultButtonListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        warningDialog.dismiss();
                        // In running mode 2 the device is unlinked through RemoteSaveTask.
                        // Otherwise ConnectionCheckTask runs with this fragment as its listener.
                        // Both report back through the listener methods below.
                        boolean deviceInUse = AppPreferences.getRunningMode(getContext()) == 2;
                        if (deviceInUse) {
                            AnalyticsLogger.logUserAction("Delete Child");
                            unlinkTask = new RemoteSaveTask(getContext(), deviceId, false, null, ChildSettingsFragment.this);
                            unlinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            deleteDeviceTask = new ConnectionCheckTask(getContext(), true);
                            deleteDeviceTask.listener = ChildSettingsFragment.this;
                            deleteDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                });
                dialog.setNegativeButton(com.galdalia.security.R.string.cancel);
                dialog.show();
            }
        });

        permissionsButton = view.findViewById(com.galdalia.security.R.id.child_settings_permissions);
        if(permissionsEnabled) {
            boolean mdm = EnrollmentManager.isInstalledFromMdm(getContext());
            // For an MDM install, unlinking is not offered, and the permissions button is widened
            // to fill the row.
            if(mdm) {
                deleteButton.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) permissionsButton.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                permissionsButton.setLayoutParams(layoutParams);
            }
            else {
                ViewTreeObserver buttonTreeObserver = deleteButton.getViewTreeObserver();
                buttonTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Global layout fires on every layout pass, and setHeight causes another
                        // one. The flag copies the height only once. The listener is never
                        // removed.
                        if (!layoutAdjusted) {
                            layoutAdjusted = true;
                            permissionsButton.setHeight(deleteButton.getHeight());
                        }
                    }
                });
                deleteButton.setText(com.galdalia.security.R.string.unlink);
                // setMarginStart and setMarginEnd exist from API 17 (JELLY_BEAN_MR1). The left and
                // start margins become 0, and the end margin takes the right margin's value.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) permissionsButton.getLayoutParams();
                    layoutParams.setMargins(0, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                    layoutParams.setMarginStart(0);
                    layoutParams.setMarginEnd(layoutParams.rightMargin);
                    permissionsButton.setLayoutParams(layoutParams);
                }
            }

            // Outside MDM the button is always shown; with MDM only while something is still missing
            boolean showPermissionsButton = true;
            if (EnrollmentManager.isInstalledFromMdm(getContext())) {
                Context configContext = getContext();
                ConnectivityInfo info;
                DeviceStatusProvider deviceStatusProvider = new DeviceStatusProvider(configContext, 0x0010);
                ConfigInitializer.init(configContext);
                info = deviceStatusProvider.loadManagedConfiguration();
                // The button is hidden only when the managed configuration offers none of the
                // location, phone state and usage access permissions.
                if (!info.showLocationPermission && !info.showPhoneStatePermission && !info.showUsageAccessPermission) {
                    showPermissionsButton = false;
                }
            }
            permissionsButton.setVisibility(showPermissionsButton ? View.VISIBLE : View.GONE);
            permissionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SetupMemberActivity.class);
                    intent.putExtra("started_from_child_activity", true);
                    startActivity(intent);
                }
            });
        } else {
            Guideline guide = view.findViewById(com.galdalia.security.R.id.child_settings_guide);
            guide.setGuidelinePercent(1.0f);
        }

        if (iOS) {
            osIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), com.galdalia.security.R.drawable.ic_apple, null));
        }

        TextView appVersionTitle = view.findViewById(com.galdalia.security.R.id.child_settings_app_version_title_tv);
        appVersionTitle.setText(getResources().getString(com.galdalia.security.R.string.application_version));

        LinearLayout adminPrivacyLl = view.findViewById(com.galdalia.security.R.id.child_settings_admin_privacy_ll);
        LinearLayout adminPrivacyContentLl = view.findViewById(com.galdalia.security.R.id.child_settings_admin_privacy_content_ll);

        adminPrivacyLl.setVisibility(View.VISIBLE);

        adminPrivacyContentLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacyIntent = new Intent(context, SubAdminActivity.class);
                Bundle b = new Bundle();
                b.putInt("fragment_id", 7);
                privacyIntent.putExtras(b);
                startActivity(privacyIntent);
            }
        });

        return view;
    }

    @Override
    public void onProgressChanged(boolean wiped) {
        deviceProgressDialog = new ProgressDialog(context);
        deviceProgressDialog.setCanceledOnTouchOutside(false);
        deviceProgressDialog.setCancelable(false);
        deviceProgressDialog.setIndeterminate(true);
        if (wiped) {
            deviceProgressDialog.setMessage(getResources().getString(com.galdalia.security.R.string.wiping_device));
        } else {
            deviceProgressDialog.setMessage(getResources().getString(com.galdalia.security.R.string.deleting_device));
        }
        deviceProgressDialog.show();
    }

    @Override
    public void onResult(String status) {
        if (isAdded()) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A null status counts as success, and the host is closed only if it is a
            // CloseOnBroadcastActivity. A non-null status is shown as the message of a new warning
            // dialog.
            if (status == null) {
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity instanceof CloseOnBroadcastActivity) {
                    ((CloseOnBroadcastActivity) activity).closeWithResult();
                }
            } else {
                if (dialog != null)
                    dialog.dismiss();
                dialog = new WarningDialog(ChildSettingsFragment.this, status);
                dialog.setPositiveButton(com.galdalia.security.R.string.ok);
                dialog.show();
            }
        }
    }

    @Override
    public void onCheckStarted() {
        if (isAdded()) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getResources().getString(com.galdalia.security.R.string.login_out));
            progressDialog.show();
        }
    }

    @Override
    public void onResult(long status, String s) {
        if (deviceProgressDialog != null) {
            deviceProgressDialog.dismiss();
        }
        // A null message counts as success. The local device_synchronized broadcast also reaches
        // this fragment's own receiver while it is registered, which refreshes the view.
        boolean success = s == null;
        if (success) {
            MonitorService.serviceActive = true;
            Intent intent = new Intent("device_synchronized");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            SyncHelper.cancelNotifications(context, status);
        } else {
            if (dialog != null)
                dialog.dismiss();
            dialog = new WarningDialog(this, s);
            dialog.setPositiveButton(com.galdalia.security.R.string.ok);
            dialog.show();
        }
    }

    @Override
    public void onDestroy() {
        if (deviceProgressDialog != null) {
            // The fields are cleared after dismissing, so later null checks do not dismiss the
            // same dialogs twice.
            deviceProgressDialog.dismiss();
            deviceProgressDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must be the same receiver instance that onResume registers. Unregistering a different
        // object leaves the registration in place.
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(this.context);
        localBroadcaster.unregisterReceiver(this.syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(this.context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("device_synchronized");
        // device_configuration_synchronized is also delivered, but the receiver only refreshes on
        // device_synchronized.
        intentFilter.addAction("device_configuration_synchronized");
        localBroadcaster.registerReceiver(this.syncReceiver, intentFilter);
        // Refreshing here picks up changes that happened while the receiver was not registered.
        refreshView();
    }

    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("device_synchronized"))
                refreshView();
        }
    };

    /**
     * This needs the views from onCreateView. It fills them only for a member that is not deleted,
     * with a device whose model is null. In any other case the host activity is finished.
     */
    public final void refreshView() {
        Member member = DataStore.getMemberByDeviceId(deviceId, context);
        SessionState device = DataStore.getDevice(context, deviceId);

        if (member != null && device != null && member.deletedAt == null && device.model == null) {
            nameText.setText(member.name);
            Drawable image = ResourcesCompat.getDrawable(context.getResources(), com.galdalia.security.R.drawable.ic_default_member, null);
            photoView.setColorFilter(ResourcesCompat.getColor(context.getResources(), com.galdalia.security.R.color.colorPrimary, null));
            byte[] photo = member.photo;
            if (photo != null) {
                image = DeviceUtils.bytesToDrawable(context, photo);
                photoView.clearColorFilter();
            }
            photoView.setImageDrawable(image);
            // Field mapping as shown: token is the device name, locale the OS, region the app
            // version, and device the linked time.
            deviceText.setText(device.token);
            osText.setText(device.locale);
            appVersionText.setText(device.region);
            // The linked time string is parsed, then shown as a two-digit day, a short month name
            // and a four-digit year.
            String dateString = DeviceUtils.formatLocalDate(DeviceUtils.parseLocalDateTime(device.device), "dd MMM yyyy");
            linkedTimeText.setText(dateString);
        } else {
            androidx.fragment.app.FragmentActivity activity = getActivity();
            activity.finish();
        }
    }

    @Override
    public String getFragmentTag() {
        return "ChildSettingsFragment";
    }
}
