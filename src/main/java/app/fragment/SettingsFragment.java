package app.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.base.CloseOnBroadcastActivity;
import app.data.Admin;
import app.data.Member;
import app.db.AppStore;
import app.db.DataStore;
import app.device.SessionState;
import app.dialog.WarningDialog;
import app.ui.IconItem;
import app.util.AnalyticsLogger;
import app.util.AppPreferences;
import app.util.ConnectionCheckTask;
import app.util.DeviceUtils;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollator.activity.SubAdminActivity;
import com.sollator.service.SynchronizerService;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galdalia.security.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen: shows the admin's profile, the linked devices, the email notification switches
 * and the app version, and starts the unlink flow. It is also the listener of the unlink
 * ConnectionCheckTask.
 */
public class SettingsFragment extends BaseTaggedFragment implements ConnectionCheckTask.ConnectionCheckListener {

    public static final int UNSET_VALUE = 0;

    public Context context;
    public CloseOnBroadcastActivity host;

    public TextView nameText;
    public RoundedImageView photoView;
    public TextView emailText;
    public TextView usernameText;
    public LinearLayout usernameLayout;
    public ImageView usernameIcon;
    public LinearLayout emailDivider;
    public TextView phoneText;
    public LinearLayout phoneLayout;
    public TextView orderText;
    public TextView linkedCountText;
    public LinearLayout childListLayout;

    public WarningDialog confirmDialog;
    public ProgressDialog progressDialog;

    public ConnectionCheckTask unlinkTask;

    /**
     * A null errorMessage means the unlink succeeded and the host activity is closed. Otherwise
     * any open dialog is replaced by an error dialog with a single OK button. The progress dialog
     * is dismissed in both cases.
     */
    @Override
    public void onResult(String errorMessage) {
        if (progressDialog != null)
            progressDialog.dismiss();

        if (errorMessage == null) {
            host.closeWithResult();
        } else {
            if (confirmDialog != null)
                confirmDialog.dismiss();
            confirmDialog = new WarningDialog(this, errorMessage);
            confirmDialog.setPositiveButton(R.string.ok);
            confirmDialog.show();
        }
    }

    @Override
    public void onCheckStarted() {
        // Not cancelable by back or an outside touch, so it stays up until onResult or onDestroy
        // dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.login_out));
        progressDialog.show();
    }

    public Long adminId;
    public LinearLayout emailOptionsLayout;
    public LinearLayout waypointLayout, newsletterLayout, accountActivityLayout, reportNotificationLayout;
    public SwitchCompat waypointSwitch, newsletterSwitch, accountActivitySwitch, reportNotificationSwitch;
    /**
     * These default to true until an Admin row overwrites them. A null value means the option is
     * absent, which hides that switch's row and stops the change listener from sending it.
     */
    public Boolean waypointEnabled = true, newsletterEnabled = true, accountActivityEnabled = true, reportNotificationEnabled = true;

    /**
     * Fills the profile and switches from the Admin linked to this device. If no device matches
     * the identifier, nothing on screen changes.
     */
    public final void refreshAdminInfo() {
        String deviceIdentifier = AppPreferences.getNewDeviceIdentifier(context);
        Long deviceId = DataStore.getDeviceIdByIdentifier(context, deviceIdentifier);
        if (deviceId != null) {
            Admin admin = DataStore.getAdminByDeviceId(context, deviceId);
            if (admin != null) {
                if (admin.email != null && !admin.email.isEmpty()) {
                    emailText.setText(admin.email);
                    // The divider is only hidden when there is an email and no phone number.
                    if (admin.phoneNumber == null || admin.phoneNumber.isEmpty())
                        emailDivider.setVisibility(View.GONE);
                } else {
                    emailText.setText("-");
                }
                if (admin.name != null && !admin.name.isEmpty()) {
                    nameText.setText(admin.name);
                } else {
                    nameText.setText("-");
                }
                if (admin.photo != null) {
                    Drawable drawable = DeviceUtils.bytesToDrawable(context, admin.photo);
                    photoView.setImageDrawable(drawable);
                }
                if (admin.username != null && !admin.username.isEmpty()) {
                    // Show the username only when it differs from the email
                    if (admin.email == null || !(admin.email.isEmpty() || admin.email.compareTo(admin.username) == 0)) {
                        usernameText.setText(admin.username);
                        usernameIcon.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null));
                    } else {
                        usernameLayout.setVisibility(View.GONE);
                    }
                }
                if (admin.phoneNumber != null && !admin.phoneNumber.isEmpty()) {
                    phoneText.setText(admin.phoneNumber);
                } else {
                    phoneLayout.setVisibility(View.GONE);
                }
                // orderJson maps language codes to sentences. With the device language "fr" and
                // {"en":"A","fr":"B"}, "B" is shown. Any other language falls back to "en". A
                // missing "en" key or malformed JSON leaves the text empty.
                String orderJson = AppPreferences.getOrderLimits(context).orderJson;
                String orderSentence = "";
                if (orderJson != null) {
                    try {
                        JSONObject json = new JSONObject(orderJson);
                        String locale = Locale.getDefault().getLanguage();
                        if (json.has(locale))
                            orderSentence = json.getString(locale);
                        else orderSentence = json.getString("en");
                    } catch (JSONException ignored) {
                    }
                }
                orderText.setText(orderSentence);
                // These fields keep the Admin's values, nulls included, so that the block below
                // can hide options the admin lacks.
                waypointEnabled = admin.waypointNotification;
                newsletterEnabled = admin.newsletterNotification;
                accountActivityEnabled = admin.accountActivityNotification;
                reportNotificationEnabled = admin.reportNotification;
                adminId = admin.serverId;
            }

            // Set email options
            boolean hideEmailSection = true;
            if (waypointEnabled != null) {
                hideEmailSection = false;
                waypointSwitch.setChecked(waypointEnabled);
            } else {
                waypointLayout.setVisibility(View.GONE);
            }
            if (newsletterEnabled != null) {
                hideEmailSection = false;
                newsletterSwitch.setChecked(newsletterEnabled);
            } else {
                newsletterLayout.setVisibility(View.GONE);
            }
            if (accountActivityEnabled != null) {
                hideEmailSection = false;
                accountActivitySwitch.setChecked(accountActivityEnabled);
            } else {
                accountActivityLayout.setVisibility(View.GONE);
            }
            if (reportNotificationEnabled != null) {
                hideEmailSection = false;
                reportNotificationSwitch.setChecked(reportNotificationEnabled);
            } else {
                reportNotificationLayout.setVisibility(View.GONE);
            }
            // setChecked here is programmatic, and the isPressed guard in the change listener
            // keeps it from storing an update.
            if (hideEmailSection)
                emailOptionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the device rows from scratch. removeAllViews comes first because this runs again on
     * every device_synchronized broadcast, and rows would otherwise pile up.
     */
    public final void refreshDeviceList() {
        childListLayout.removeAllViews();

        List<IconItem> iconItems = new ArrayList<>();

        List<SessionState> linkedDevices = DataStore.listDevicesWithMembers(context);
        // The count shown is the number of entries from listDevicesWithMembers, which is the
        // same list the rows are built from.
        linkedCountText.setText(getResources().getQuantityString(R.plurals.device_linked, linkedDevices.size(), linkedDevices.size()));
        int i = 0;
        for (final SessionState device : linkedDevices) {
            Member member = DataStore.getMemberByDeviceId(device.startTime, context);
            final View horizontalItemView = LayoutInflater.from(getContext()).inflate(R.layout.child_horizontal_item, null);
            Button unlinkButton = horizontalItemView.findViewById(R.id.child_horizontal_item_unlink_b);
            final View dividerView = LayoutInflater.from(getContext()).inflate(R.layout.list_divider, childListLayout, false);

            // Tapping the row and tapping its unlink button both open the same screen (fragment_id
            // 8) for this device. Neither one unlinks directly.
            View.OnClickListener onItemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, SubAdminActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("fragment_id", 8);
                    bundle.putLong("extra_device_id", device.startTime);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 0);
                }
            };
            horizontalItemView.setOnClickListener(onItemClickListener);
            unlinkButton.setOnClickListener(onItemClickListener);

            RoundedImageView imageView = horizontalItemView.findViewById(R.id.child_horizontal_item_image);
            TextView textView = horizontalItemView.findViewById(R.id.child_horizontal_item_textview);

            if (member.photo == null) {
                imageView.setImageResource(R.drawable.ic_default_member);
                imageView.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
                imageView.mutateBackground(true);
                imageView.setOval(true);
                imageView.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), android.R.color.white, null));
            } else {
                Drawable drawable = DeviceUtils.bytesToDrawable(context, member.photo);
                imageView.setImageDrawable(drawable);
                imageView.clearColorFilter();
                imageView.setOval(true);
            }
            textView.setText(device.token);

            childListLayout.addView(horizontalItemView);
            // Dividers go only between rows. For example, 3 devices get 2 dividers and 1 device
            // gets none.
            if (i < linkedDevices.size() - 1)
                childListLayout.addView(dividerView);
            iconItems.add(new IconItem(device.token, R.drawable.ic_default_member, device.startTime));
            i++;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws unless the hosting context is a CloseOnBroadcastActivity, which onResult
        // relies on to close.
        this.host = (CloseOnBroadcastActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_settings, menu);

        LayoutInflater inflator = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.menu_top_custom, null);
        ((TextView) ((ViewGroup) v).getChildAt(0)).setText(R.string.edit);
        // The item is given a custom action view, so taps are handled by the listener on v.
        menu.findItem(R.id.menu_settings_edit).setActionView(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logUserAction("Edit settings");
                Intent intent = new Intent(context, SubAdminActivity.class);
                Bundle bundle = new Bundle();
                // fragment_id 6 opens the edit screen. The row taps use 8 and privacy uses 7.
                bundle.putInt("fragment_id", 6);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        nameText = view.findViewById(R.id.settings_admin_name_tv);
        emailText = view.findViewById(R.id.settings_admin_email_tv);
        usernameText = view.findViewById(R.id.settings_admin_username_tv);
        phoneText = view.findViewById(R.id.settings_admin_phone_number_tv);
        orderText = view.findViewById(R.id.settings_admin_order_tv);
        photoView = view.findViewById(R.id.settings_admin_photo_riv);
        usernameLayout = view.findViewById(R.id.settings_admin_username_ll);
        usernameIcon = view.findViewById(R.id.settings_admin_username_iv);
        emailDivider = view.findViewById(R.id.settings_admin_email_divider);
        phoneLayout = view.findViewById(R.id.settings_admin_phone_number_ll);
        linkedCountText = view.findViewById(R.id.settings_device_linked_count_tv);
        Button unlinkButton = view.findViewById(R.id.settings_unlink_b);
        unlinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog = new WarningDialog(SettingsFragment.this, R.string.unlink_dialog_confirmation_description);
                // Kept in a final local because the confirmDialog field can be replaced, for
                // example by onResult, before Yes is tapped. The listener then dismisses the
                // dialog that was actually clicked.
                final WarningDialog dialog = confirmDialog;
                confirmDialog.setPositiveButton(R.string.yes, dialog.new DefaultButtonListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // A new task is created for each confirmation. This fragment is set as its
                        // listener, so the outcome arrives in onResult.
                        unlinkTask = new ConnectionCheckTask(context, true);
                        unlinkTask.listener = SettingsFragment.this;
                        unlinkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                confirmDialog.setNegativeButton(R.string.no);
                confirmDialog.show();
            }
        });
        childListLayout = view.findViewById(R.id.settings_child_list_ll);

        LinearLayout privacyLayout = view.findViewById(R.id.settings_admin_privacy_ll);
        LinearLayout privacyContentLayout = view.findViewById(R.id.settings_admin_privacy_content_ll);
        privacyLayout.setVisibility(View.VISIBLE);
        privacyContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SubAdminActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("fragment_id", 7);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        TextView versionTextView = view.findViewById(R.id.settings_version_tv);
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            versionTextView.setText(String.format(getResources().getString(R.string.app_version), appVersion));
        } catch (PackageManager.NameNotFoundException e) {
            versionTextView.setVisibility(View.GONE);
            e.printStackTrace();
        }

        LinearLayout inAppPurchaseLayout = view.findViewById(R.id.settings_in_app_purchase_ll);
        inAppPurchaseLayout.setVisibility(View.GONE);

        // Both rows start hidden.
        phoneLayout.setVisibility(View.GONE);
        usernameLayout.setVisibility(View.GONE);

        emailOptionsLayout = view.findViewById(R.id.settings_email_options_ll);

        waypointLayout = view.findViewById(R.id.settings_edit_waypoint_ll);
        newsletterLayout = view.findViewById(R.id.settings_newsletter_ll);
        accountActivityLayout = view.findViewById(R.id.settings_account_activity_ll);
        reportNotificationLayout = view.findViewById(R.id.settings_report_notification_ll);

        waypointSwitch = view.findViewById(R.id.settings_waypoint_switch);
        newsletterSwitch = view.findViewById(R.id.settings_newsletter_switch);
        accountActivitySwitch = view.findViewById(R.id.settings_account_activity_switch);
        reportNotificationSwitch = view.findViewById(R.id.settings_report_notification_switch);
        // One listener serves all four switches. Each switch is compared with its cached value, so
        // only the switch that changed gets a non-null value, and only that value is stored.
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only for a user touch. This ignores the setChecked calls made
                // in refreshAdminInfo.
                if (buttonView.isPressed()) {
                    Boolean newWaypoint = null,
                            newNewsletter = null,
                            newAccountActivity = null,
                            newReportNotification = null;
                    // The right side is a primitive boolean, so waypointEnabled is unboxed and the
                    // values are compared, not the references. A null cached value means the
                    // option is never sent.
                    if (waypointEnabled != null && waypointEnabled != waypointSwitch.isChecked()) {
                        newWaypoint = waypointSwitch.isChecked();
                        waypointEnabled = waypointSwitch.isChecked();
                    }
                    if (newsletterEnabled != null && newsletterEnabled != newsletterSwitch.isChecked()) {
                        newNewsletter = newsletterSwitch.isChecked();
                        newsletterEnabled = newsletterSwitch.isChecked();
                    }
                    if (accountActivityEnabled != null && accountActivityEnabled != accountActivitySwitch.isChecked()) {
                        newAccountActivity = accountActivitySwitch.isChecked();
                        accountActivityEnabled = accountActivitySwitch.isChecked();
                    }
                    if (reportNotificationEnabled != null && reportNotificationEnabled != reportNotificationSwitch.isChecked()) {
                        newReportNotification = reportNotificationSwitch.isChecked();
                        reportNotificationEnabled = reportNotificationSwitch.isChecked();
                    }
                    // Without a server id nothing is stored, but the cached values above have
                    // already been updated to match the switches.
                    if (adminId != null) {
                        // The application context is passed so the task does not hold on to the
                        // activity after this screen closes.
                        UpdateAdminSettingsTask updateAdminSettingsTask = new UpdateAdminSettingsTask(getContext().getApplicationContext(),
                                adminId,
                                newWaypoint,
                                newNewsletter,
                                newAccountActivity,
                                newReportNotification);
                        updateAdminSettingsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        };
        waypointSwitch.setOnCheckedChangeListener(changeListener);
        newsletterSwitch.setOnCheckedChangeListener(changeListener);
        accountActivitySwitch.setOnCheckedChangeListener(changeListener);
        reportNotificationSwitch.setOnCheckedChangeListener(changeListener);
        return view;
    }

    @Override
    public void onDestroy() {
        // The fields are nulled so that a later onResult skips dismissing dialogs that are already
        // gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // This passes the same syncReceiver instance that onResume hands to the broadcaster.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show linked devices
        List<SessionState> linkedDevices = DataStore.listDevicesWithMembers(context);
        linkedCountText.setText(getResources().getQuantityString(R.plurals.device_linked, linkedDevices.size(), linkedDevices.size()));
        // The views are filled before the receiver is handed to the broadcaster. The actions below
        // must match the strings tested in syncReceiver.
        refreshAdminInfo();
        refreshDeviceList();
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("device_synchronized");
        filter.addAction("admin_synchronized");
        localBroadcaster.registerReceiver(syncReceiver, filter);
    }

    @Override
    public String getFragmentTag() {
        return "SettingsFragment";
    }

    /**
     * device_synchronized rebuilds the device rows, and admin_synchronized refreshes the profile
     * and switches.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("device_synchronized"))
                refreshDeviceList();
            else if (intent.getAction().equalsIgnoreCase("admin_synchronized"))
                refreshAdminInfo();
        }
    };

    /**
     * Stores changed notification options as a pending Admin row and then starts
     * SynchronizerService with the scan_cache action. It holds the context only weakly. If that
     * context has been collected, nothing is stored.
     */
    public static class UpdateAdminSettingsTask extends AsyncTask<Void, Void, Void> {
        public WeakReference<Context> contextRef;
        public Long adminId;
        public Boolean waypointEnabled,
                newsletterEnabled,
                accountActivityEnabled,
                reportNotificationEnabled;

        public UpdateAdminSettingsTask(Context context, Long adminId, Boolean waypointEnabled, Boolean newsletterEnabled, Boolean accountActivityEnabled, Boolean reportNotificationEnabled) {
            this.contextRef = new WeakReference<>(context);
            this.adminId = adminId;
            this.waypointEnabled = waypointEnabled;
            this.newsletterEnabled = newsletterEnabled;
            this.accountActivityEnabled = accountActivityEnabled;
            this.reportNotificationEnabled = reportNotificationEnabled;
        }

        @Override
        public Void doInBackground(Void... voids) {
            Context context = contextRef.get();
            if (context != null) {
                // Store only the changed options as a pending row for the synchronizer
                ContentValues values = new ContentValues();
                values.put("ServerId", adminId);
                // Options passed as null are left out of the row, so they are not part of this
                // update.
                if (waypointEnabled != null)
                    values.put("EmailWaypointNotification", waypointEnabled);
                if (newsletterEnabled != null)
                    values.put("EmailNewsletterNotification", newsletterEnabled);
                if (accountActivityEnabled != null)
                    values.put("EmailAccountActivityNotification", accountActivityEnabled);
                if (reportNotificationEnabled != null)
                    values.put("ReportNotification", reportNotificationEnabled);
                // Method 3 marks the kind of pending operation this row represents for the
                // synchronizer.
                values.put("Method", 3);
                AppStore.openDatabase(contextRef.get());
                long insertResult = AppStore.database.insert("Admin", null, values);
                AppStore.closeDatabase();
                // SQLiteDatabase.insert returns -1 on failure. In that case the synchronizer is
                // not started.
                if (insertResult != -1) {
                    Intent serviceIntent = new Intent(contextRef.get(), SynchronizerService.class);
                    serviceIntent.setAction("scan_cache");
                    context.startService(serviceIntent);
                    SynchronizerService.start(context, serviceIntent);
                }
            }
            return null;
        }
    }
}
