package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdalia.security.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dbutil.ResultLists;
import app.data.DeviceConfiguration;
import app.data.Message;
import app.db.DataStore;
import app.device.SessionState;
import app.image.ImageCache;
import app.ui.ContactEntry;
import app.ui.ContactListAdapter;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one device's contacts that have no DeletionTime, sorted by name. It also shows an upgrade
 * notice or a permission warning based on the device's stored state.
 */
public class ChildContactFragment extends BaseTaggedFragment {

    public Context context;
    public ContactListAdapter contactAdapter;
    public List<ContactEntry> contacts = new ArrayList<>();

    public RecyclerView contactList;
    public TextView infoView;
    public LinearLayout warningLayout;
    public TextView warningView;

    public static final int defaultCode = 0;
    public boolean upgradeRequired = false;
    public boolean contactPermissionDisabled = false;
    public String childName;
    public Long deviceId = null;
    public ContactLoadTask contactLoadTask;
    public ContactRefreshTask contactRefreshTask;

    /**
     * A call-log sync reloads the contacts. A device or configuration sync reruns only the state
     * check.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("call_logs_synchronized")) {

                // A running load is not interrupted. The flag makes it start one fresh load after
                // posting its result, so a burst of syncs adds at most one extra load.
                if (contactLoadTask != null && contactLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    contactLoadTask.restartPending = true;
                } else {
                    contactLoadTask = new ContactLoadTask();
                    contactLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else if (intent.getAction().equals("device_synchronized") || intent.getAction().equals("device_configuration_synchronized")) {

                contactRefreshTask = new ContactRefreshTask();
                contactRefreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            // getLong returns 0 for a missing key, so deviceId is 0 rather than null whenever
            // arguments exist.
            deviceId = b.getLong("extra_device_id");
        }

        contactAdapter = new ContactListAdapter(context, (ImageCache) getActivity(), contacts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No views are built without a container, and updateContactView needs them all.
        if (container == null) {
            return null;
        }

        View root = inflater.inflate(R.layout.fragment_child_contact, container, false);

        contactList = (RecyclerView) root.findViewById(R.id.child_contact_list);
        infoView = (TextView) root.findViewById(R.id.child_contact_info_tv);
        warningLayout = (LinearLayout) root.findViewById(R.id.child_contact_warning_ll);
        warningView = (TextView) root.findViewById(R.id.child_contact_warning_tv);

        getContext();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        contactList.setLayoutManager(mLayoutManager);
        contactList.setAdapter(contactAdapter);

        // The first state check runs on the main thread so the first layout already shows the
        // right notice. Later checks run in ContactRefreshTask.
        refreshContactState();
        updateContactView();

        return root;
    }

    @Override
    public void onDestroy() {

        // A cancelled AsyncTask does not call onPostExecute, so a late result never touches these
        // views.
        if (contactLoadTask != null) {
            contactLoadTask.cancel(true);
        }
        if (contactRefreshTask != null) {
            contactRefreshTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so broadcasts are only received between onResume and onPause.
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("call_logs_synchronized");
        filter.addAction("device_synchronized");
        filter.addAction("device_configuration_synchronized");
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(syncReceiver, filter);

        // A new refresh starts only if none exists or the last one finished. A pending or running
        // refresh is reused.
        if (contactRefreshTask == null || contactRefreshTask.getStatus() == AsyncTask.Status.FINISHED) {
            contactRefreshTask = new ContactRefreshTask();
            contactRefreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (contactLoadTask != null && contactLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            contactLoadTask.restartPending = true;
        } else {
            contactLoadTask = new ContactLoadTask();
            contactLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public String getFragmentTag() {
        return "ChildContactFragment";
    }

    public class ContactLoadTask extends AsyncTask<Void, Void, List<ContactEntry>> {

        public boolean restartPending = false;

        @Override
        public List<ContactEntry> doInBackground(Void... voids) {

            List<ContactEntry> contactEntries = new ArrayList<>();

            // The returned list is the starting point, and database rows are appended after it.
            List<Message> contactRawList = ResultLists.openAndCreate(context);
            Cursor cursor = DataStore.database.query("Contact", DataStore.CONTACT_COLUMNS, "DeviceId =? AND DeletionTime IS NULL",
                    new String[]{String.valueOf(deviceId)}, null, null, null);
            while (cursor.moveToNext()) {
                contactRawList.add(DataStore.readContact(cursor));
            }
            cursor.close();
            DataStore.closeDatabase();

            // contactName stays "" and jsonNumbers stays null when the content is not JSON or lacks
            // those keys.
            for (int i = 0; i < contactRawList.size(); i++) {

                Message rawContact = contactRawList.get(i);
                String contactName = "";

                JSONArray jsonNumbers = null;

                String content = rawContact.content;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(content);
                    if (jsonObject.has("numbers")) {
                        jsonNumbers = jsonObject.getJSONArray("numbers");
                    }
                    if (jsonObject.has("displayName")) {
                        contactName = jsonObject.getString("displayName");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ContactEntry contactEntry;
                // The entry key is startTime as text. The last flag is true whenever an image is
                // stored.
                contactEntry = new ContactEntry(context.getApplicationContext(), String.valueOf(rawContact.id), contactName, jsonNumbers, rawContact.image != null);
                contactEntries.add(contactEntry);
            }
            // String.compareTo is case-sensitive, so "Zoe" sorts before "adam".
            Collections.sort(contactEntries, new ContactNameComparator(ChildContactFragment.this));
            return contactEntries;
        }

        @Override
        public void onPostExecute(List<ContactEntry> fetchedContacts) {
            // Clearing first means an empty result leaves no contacts, and the "no contacts" text
            // is shown.
            contacts.clear();
            if (fetchedContacts.size() > 0) {
                contacts.addAll(fetchedContacts);
            }
            updateContactView();

            // The adapter keeps its own items list, so it is refilled separately from contacts.
            contactAdapter.contacts.clear();
            contactAdapter.contacts.addAll(contacts);
            // Notify the adapter's observers that the data changed
            contactAdapter.notifyDataSetChanged();

            // The chained reload starts only after this result is posted, so two loads never run
            // at once.
            if (restartPending) {
                contactLoadTask = new ContactLoadTask();
                contactLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public class ContactRefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            refreshContactState();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            updateContactView();
        }
    }

    /**
     * upgradeRequired takes precedence. It hides the list and skips the permission warning
     * entirely.
     */
    public final void updateContactView() {
        if (upgradeRequired) {
            infoView.setVisibility(View.VISIBLE);
            contactList.setVisibility(View.GONE);
            infoView.setText(R.string.upgrade_supervised_to_view_contacts);
        } else {
            if (contactPermissionDisabled) {
                warningLayout.setVisibility(View.VISIBLE);
                String warningText = getResources().getString(R.string.contacts_warning);
                // childName stays null until refreshContactState finds a rule, and String.format
                // then inserts "null".
                warningView.setText(String.format(warningText, childName));
            } else {
                warningLayout.setVisibility(View.GONE);
            }

            if (contacts.size() > 0) {
                infoView.setVisibility(View.GONE);
                contactList.setVisibility(View.VISIBLE);
            } else {
                infoView.setVisibility(View.VISIBLE);
                infoView.setText(R.string.no_contacts_available);
                contactList.setVisibility(View.GONE);
            }
        }
    }

    public final void refreshContactState() {
        // With no rule state nothing is updated, so both flags keep their previous values.
        SessionState ruleState = DataStore.getDevice(context, deviceId);

        if (ruleState != null) {
            childName = DataStore.getMemberByDeviceId(deviceId, context).name;

            // A carrier of "android", in any case, requires 1.74.1. Others require 1.9.0 and are
            // checked for contact permission only when new enough. The version compared is
            // ruleState.region.
            if (ruleState.carrier.equalsIgnoreCase("android")) {
                upgradeRequired = DeviceUtils.isVersionOlderThan(ruleState.region, "1.74.1");
            } else {
                upgradeRequired = DeviceUtils.isVersionOlderThan(ruleState.region, "1.9.0");
                if (!upgradeRequired) {
                    DeviceConfiguration deviceConfiguration = DataStore.getDeviceConfiguration(context, deviceId, "ContactPermission");
                    // Counts as disabled only when the configuration exists and its status is
                    // exactly "Disabled".
                    contactPermissionDisabled = deviceConfiguration != null && deviceConfiguration.value.equals("Disabled");
                }
            }
        }
    }
}
