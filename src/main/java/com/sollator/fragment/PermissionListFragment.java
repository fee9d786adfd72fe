/*
 * Builds the list of permission rows for a permission screen and keeps it current. onCreateView
 * takes the shared PermissionStatus, fills permissionItems through buildPermissionItems and hands
 * the list to a PermissionAdapter. onResume calls refreshPermissionList, which rebuilds the rows
 * from a refreshed status and loads them into the adapter, so changes made in system settings show
 * up on return. Each detail row carries a PermissionType, and a tap forwards that type to the
 * hosting activity, which onAttach requires to implement PermissionDialogListener. securityMode
 * picks between two description strings for the rows that have both.
 */
package com.sollator.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdalia.security.R;

import app.config.ConnectivityInfo;
import app.device2.EnrollmentManager;
import app.fragment.BaseTaggedFragment;
import app.crashlytics.DeviceStatusProvider;
import app.ui.PermissionAdapter;
import app.ui.PermissionAdapter.PermissionItem;
import app.ui.PermissionAdapter.PermissionListener;
import app.util.DeviceUtils;
import app.util.PermissionStatus;
import app.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionListFragment extends BaseTaggedFragment implements PermissionListener {

    /***************************************************************************************
     * VARIABLES
     ***************************************************************************************/
    public static final String TAG = PermissionListFragment.class.getSimpleName();
    /**
     * Rows in display order. buildPermissionItems only appends, so this list must be emptied
     * before each rebuild.
     */
    public List<PermissionItem> permissionItems;
    /**
     * Created in onCreateView. refreshPermissionList relies on it, which holds because onResume
     * runs after the view is created.
     */
    public PermissionAdapter adapter;
    /**
     * The host activity, set in onAttach. It receives the PermissionType of a tapped row.
     */
    public PermissionDialogListener dialogListener;
    /**
     * Shared status object from PermissionStatus.getInstance. The add methods read its flags after
     * refresh() in buildPermissionItems has updated them.
     */
    public PermissionStatus permissionState;
    //When in security mode the warnings and descriptions are slightly different for them in advanced mode.
    public boolean securityMode = true;

    /**
     * Each detail row is tagged with one of these values, and the tapped row's value is what the
     * host receives.
     */
    public enum PermissionType{
        LOCATION,LOCATION_AND_READ_PHONE_STATE,READ_PHONE_STATE,CALL_LOG,CONTACTS,ACCESSIBILITY,
        USAGE_ACCESS,VPN,DEVICE_ADMIN,CALL_LOG_AND_CONTACTS
    }

    /***************************************************************************************
     * CLASS
     ***************************************************************************************/
    public interface PermissionDialogListener {
        /**
         * Called with the type stored on the tapped row.
         */
        void onPermissionSelected(PermissionType permissionType);
    }

    /***************************************************************************************
     * BaseTaggedFragment OVERRIDES
     ***************************************************************************************/
    @Override
    public String getFragmentTag(){
        return TAG;
    }

    /***************************************************************************************
     * PRIVATE
     ***************************************************************************************/
    @SuppressLint("InlinedApi")
    public final void buildPermissionItems() {
        //Update permission items so that we could use it.
        boolean isAllPermissionReady = permissionState.refresh();

        // The summary row always comes first, and refresh() decides whether it gets the done icon
        // or the alert icon. It is built with the shorter PermissionItem constructor, unlike the
        // detail rows.
        if (isAllPermissionReady) {
            permissionItems.add(new PermissionItem(R.drawable.ic_circle_done,
                    R.string.all_permission_enabled_warning, 1,
                    isAllPermissionReady));

        } else {
            permissionItems.add(new PermissionItem(R.drawable.ic_circle_alert,
                    R.string.all_permission_disabled_warning, 1,
                    isAllPermissionReady));

        }

        // Below Lollipop the flag below stays false, so on those versions the accessibility row is
        // always added.
        Context context = getContext();
        //The accessibility item is left out only when the service is already enabled.
        boolean isAccessibilityEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DeviceUtils.isAccessibilityServiceEnabled(context);

        // Loads the managed configuration. A null result means no restrictions, so every row
        // guarded by it below is added.
        DeviceStatusProvider managedUpdateProvider =
            new DeviceStatusProvider(getContext(), 16);
        ConnectivityInfo managedConfiguration =managedUpdateProvider.loadManagedConfiguration();

        //The accessibility item comes first in the list when it is shown.
        if (!isAccessibilityEnabled) {
            addAccessibilityItem();
        }

        // A row is dropped only when a managed configuration exists and hides the permission.
        if (managedConfiguration != null && !managedConfiguration.showPhoneStatePermission){
            //Do not add this permission if the managed configuration leaves it out.
        }else{
            // Runs when there is no managed configuration or when it allows the row. The method
            // itself may still skip the row.
            addReadPhoneStateItem(context);
        }

        if (managedConfiguration != null && !managedConfiguration.showUsageAccessPermission){
            //Do not add this permission if the managed configuration leaves it out.
        }else{
            addUsageAccessItem(context);
        }
        // The VPN and device admin rows are skipped when the app was installed from an MDM.
        if (!EnrollmentManager.isInstalledFromMdm(context)) {
            addVpnItem();
        }

        if (managedConfiguration != null && !managedConfiguration.showLocationPermission){
            //Do not add this permission if the managed configuration leaves it out.
        }else{
            addLocationItem();
        }
        // Not subject to the managed configuration. addCallLogItems decides by itself whether to
        // add a row.
        addCallLogItems();

        // Device admin always comes last. The full order is summary, accessibility, phone state,
        // usage access, VPN, location, call log or contacts, device admin, for whichever rows are
        // present.
        if (!EnrollmentManager.isInstalledFromMdm(context)) {
            addDeviceAdminItem();
        }
    }

    /**
     * Takes its state from permissionState.accessibilityEnabled. Like the other single-purpose
     * rows, it passes null for the second description.
     */
    public final void addAccessibilityItem(){
        int warningDesc = securityMode?R.string.accessibility_permission_security_desc:R.string.accessibility_permission_desc;
        permissionItems.add(new PermissionItem(R.drawable.ic_bottom_tab_web_selected,
                warningDesc,
                null, permissionState.accessibilityEnabled, 2,PermissionType.ACCESSIBILITY));
    }

    /**
     * Takes its state from permissionState.adminActive.
     */
    public final void addDeviceAdminItem(){
        int warningDesc = securityMode? R.string.device_admin_permission_security_desc : R.string.device_admin_permission_desc;
        permissionItems.add(new PermissionItem(R.drawable.ic_tab_device_rules_selected,
                warningDesc,
                null,permissionState.adminActive, 2,PermissionType.DEVICE_ADMIN));
    }

    /**
     * Unlike the other rows, its state comes from isLocationEnabled() rather than from a field.
     */
    public final void addLocationItem(){
        int warningDesc = securityMode? R.string.location_permission_security_desc : R.string.location_permission_desc;
        permissionItems.add(new PermissionItem(R.drawable.ic_tab_location_selected,
                warningDesc,
                null, permissionState.isLocationEnabled(), 2,PermissionType.LOCATION));
    }

    /**
     * Adds at most one row, and only on Marshmallow or later when the app is permitted to ask for
     * contacts or call log.
     */
    public final void addCallLogItems(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (permissionState.contactsPermitted || permissionState.callLogPermitted)){

            // Both flags true gives the combined row, call log alone gives the call log row, and
            // contacts alone gives the contacts row. The case where both are false never reaches
            // here because the outer check excludes it.
            if (permissionState.callLogPermitted &&
                    permissionState.contactsPermitted){
                permissionItems.add(new PermissionItem(
                        R.drawable.ic_calls_and_contacts,
                        R.string.call_log_and_contacts,
                        R.string.call_log_and_contacts_permission_desc,
                        permissionState.callLogAndContactsGranted, 2,PermissionType.CALL_LOG_AND_CONTACTS));
            } else if (permissionState.callLogPermitted){
                // In advanced mode the title falls back to the plain call log string.
                int warningDesc = securityMode? R.string.call_log_permission_security_desc : R.string.call_log;
                permissionItems.add(new PermissionItem(
                        R.drawable.ic_bottom_tab_calls_selected,
                        warningDesc,
                        R.string.call_log_permission_desc,
                        permissionState.callLogGranted, 2,PermissionType.CALL_LOG));
            } else {
                permissionItems.add(new PermissionItem(R.drawable.ic_bottom_tab_contacts_selected,
                    R.string.contacts,
                    R.string.contacts_permission_desc,
                    permissionState.contactsGranted, 2,PermissionType.CONTACTS));
            }
        }
    }

    /**
     * Requires READ_PHONE_STATE to be among the requested permissions and Marshmallow or later.
     * Otherwise nothing is added.
     */
    public final void addReadPhoneStateItem(Context context){
        if (PermissionUtils.hasRequestedPermission(context, Manifest.permission.READ_PHONE_STATE) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (PermissionUtils.hasRequestedPermission(context, Manifest.permission.READ_PHONE_STATE) ||
                        PermissionUtils.hasRequestedPermission(context, Manifest.permission.READ_PHONE_NUMBERS))) {

            int warningDesc = securityMode ? R.string.read_phone_state_permission_security_desc : R.string.read_phone_state;
            // Security mode shows no second description, so null is passed.
            Integer permissionDesc = securityMode? null : R.string.read_phone_state_permission_desc;
            permissionItems.add(new PermissionItem(
                    R.drawable.ic_read_phone_sate,
                    warningDesc,
                    permissionDesc,
                    permissionState.phoneReady, 2, PermissionType.READ_PHONE_STATE));
        }
    }

    /**
     * Added only when the usage access settings screen is available on the device.
     */
    public final void addUsageAccessItem(Context context){
        if (PermissionUtils.isUsageAccessSettingsAvailable(context)) {
            int warningDesc = securityMode? R.string.usage_access_permission_security_desc : R.string.usage_access_permission_desc;
            permissionItems.add(new PermissionItem(
                        R.drawable.ic_tab_deviceuse_selected,
                        warningDesc,
                        null,
                        permissionState.usageAccessGranted, 2, PermissionType.USAGE_ACCESS));
        }
    }

    /**
     * Requires Lollipop or later.
     */
    public final void addVpnItem(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            int warningDesc = securityMode? R.string.vpn_permission_security_desc : R.string.vpn_permission_desc;
            permissionItems.add(new PermissionItem(R.drawable.ic_portrait,
                    warningDesc,
                    null,permissionState.vpnPrepared,2,PermissionType.VPN ));
        }
    }

    /***************************************************************************************
     * PUBLIC
     ***************************************************************************************/
    public void refreshPermissionList(){
        // Cleared first because buildPermissionItems appends. Without this, every resume would
        // duplicate all rows.
        permissionItems.clear();
        buildPermissionItems();

        //Replace the adapter content with the rebuilt list
        adapter.items.clear();
        // adapter.items is refilled from the rebuilt rows, and notifyDataSetChanged then redraws
        // every row.
        adapter.items.addAll(permissionItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * A tapped row hands its permission to the hosting activity, which opens the matching screen.
     */
    public void onPermissionClick(int position) {
        // Finds the row by its adapter position and sends the PermissionType stored in its
        // detailListener field.
        dialogListener.onPermissionSelected(adapter.items.get(position).detailListener);
    }

    /***************************************************************************************
     * Fragment OVERRIDES
     ***************************************************************************************/
    @Override
    public void onAttach(Context context) {
        // A context that is not an Activity fails this cast before the listener check runs.
        Activity activity = (Activity) context;
        try {
            // Fails with a descriptive ClassCastException when the host does not implement
            // PermissionDialogListener.
            dialogListener = (PermissionDialogListener) activity;
        }catch (ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement IShowPermissionDialogListener");
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the view
        View v = inflater.inflate(R.layout.fragment_permission_list, container, false);
        RecyclerView rv = v.findViewById(R.id.fragment_permission_list_rv);

        //Initialize array list
        permissionState = PermissionStatus.getInstance(getContext());
        // The status is fetched before the rows are built because every add method reads it.
        permissionItems = new ArrayList<>();
        //Add all items to be shown on the permission list.
        buildPermissionItems();
        //Initialize adapter
        adapter = new PermissionAdapter(getContext(), permissionItems, this);
        //Update the adapter for the recycler view
        rv.setAdapter(adapter);
        //Set the layout manager of the recycler view, initialize it
        rv.setLayoutManager(new LinearLayoutManager(getContext()));

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds on every resume so that permissions granted in system settings are reflected.
        // On first display, this rebuilds the list that onCreateView just made.
        refreshPermissionList();
    }

}
