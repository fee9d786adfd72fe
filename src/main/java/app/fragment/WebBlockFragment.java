/*
 * Displays the web-blocking setup for one device: blocked domains, blocked and allowed content
 * categories, and a warning when the device's app needs upgrading or its blocking feature is off.
 * onCreate builds two lookup maps from parallel resource arrays of category keys and labels.
 * LoadWebBlockTask reads stored configuration into the lists in the background, then on the main
 * thread rebuilds the rows shared with BlockWebAdapter and updates the warnings. onResume starts a
 * load and listens for device_configuration_synchronized until onPause; requests arriving during a
 * load set reloadPending instead of starting a second load.
 */
package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.data.DeviceConfiguration;
import app.db.DataStore;
import app.device.SessionState;
import app.dialog.WarningDialog;
import app.ui.BlockWebAdapter;
import app.ui.BlockWebItem;
import app.util.DeviceUtils;

public class WebBlockFragment extends BaseTaggedFragment implements BlockWebAdapter.BlockWebListener {
	public static final int NO_FLAGS = 0;
	public List<String> blockedDomains = new ArrayList<>();
	public List<String> allowedCategories = new ArrayList<>();
	public List<String> blockedCategories = new ArrayList<>();
	public List<String> blockedCategoryKeys = new ArrayList<>();
	public HashMap<String, String> keyToLabel = null;
	public HashMap<String, String> labelToKey = null;
	public TextView updateAppText;
	public TextView warningText;
	public BlockWebAdapter adapter;
	public RecyclerView recyclerView;
	public boolean accessibilityDisabled = false;
	public boolean needsUpgrade = false;
	public boolean useAccessibility = true;
	public LoadWebBlockTask loadTask;
	/**
	 * Set when a sync broadcast arrives during a load; onPostExecute then starts exactly one more
	 * load, however many broadcasts came in.
	 */
	public boolean reloadPending = false;
	/**
	 * Created once and handed to the adapter by reference; buildRows clears and refills this same
	 * list, so the adapter sees the new rows after notifyDataSetChanged.
	 */
	public List<BlockWebItem> rows;
	public long deviceId;
	public String deviceName;
	public LinearLayout warningLayout;
	public WarningDialog dialog;
	public Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getArguments();
		if (extras != null) {
			deviceId = extras.getLong("extra_device_id");
		}
		String[] categoryNames = getResources().getStringArray(R.array.web_categories);
		String[] categoryKeys = getResources().getStringArray(R.array.web_categories_key);
		// A capacity of n / 0.75, rounded up, lets the map hold every entry without rehashing; for
		// 12 categories, that is 16.
		keyToLabel = new HashMap<>((int) Math.ceil(categoryKeys.length / 0.75), 0.75f);
		labelToKey = new HashMap<>((int) Math.ceil(categoryNames.length / 0.75), 0.75f);
		// The arrays are read by index as pairs, so they must list the same categories in the same
		// order, and the key array must be at least as long as the label array.
		for (int i = 0; i < categoryNames.length; i++) {
			keyToLabel.put(categoryKeys[i], categoryNames[i]);
			labelToKey.put(categoryNames[i], categoryKeys[i]);
		}
		rows = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							   Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_web_block, container,
				false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_block_web_rv);
		warningLayout = (LinearLayout) rootView.findViewById(R.id.fragment_block_web_ll);
		warningText = (TextView) rootView.findViewById(R.id.fragment_block_web_tv);
		updateAppText = (TextView) rootView.findViewById(R.id.fragment_block_web_update_app_tv);

		adapter = new BlockWebAdapter(getContext(), rows, this);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);

		// Reading device status here, on the main thread, makes the upgrade or disabled warning
		// correct before the first load finishes.
		refreshDeviceStatus();
		updateWarningVisibility();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleanup
		if (loadTask != null) {
			// A cancelled task skips onPostExecute, so no rows are rebuilt after destruction.
			loadTask.cancel(true);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);
	}

	@Override
	public void onResume() {
		// A load still running is left to finish instead of starting a second one.
		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadTask = new LoadWebBlockTask();
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId);
		}
		super.onResume();
		androidx.localbroadcastmanager.content.LocalBroadcastManager manager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext());
		IntentFilter filter = new IntentFilter("device_configuration_synchronized");
		// Registered on each resume and removed in onPause, so broadcasts are handled only while
		// the screen is in the foreground.
		manager.registerReceiver(syncReceiver, filter);
	}

	public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("device_configuration_synchronized")) {
				// Every configuration sync reloads the whole screen, after any load in progress.
				if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
					loadTask = new LoadWebBlockTask();
					loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId);
				} else {
					reloadPending = true;
				}
			}
		}
	};

	@Override
	public String getFragmentTag() {
		return "WebBlockFragment";
	}

	public final void refreshDeviceStatus() {
		// Both flags are reset first so no state is left over from a previous call.
		needsUpgrade = false;
		accessibilityDisabled = false;
		SessionState device = DataStore.getDevice(getContext(), deviceId);
		if (device != null) {
			// For Android devices, the version in device.region is compared with 1.70.1; an older
			// version sets needsUpgrade and skips the Accessibility check, since the upgrade
			// message replaces everything else.
			if (device.carrier.equalsIgnoreCase("android")) {
				needsUpgrade = DeviceUtils.isVersionOlderThan(device.region, "1.70.1");
				if (!needsUpgrade) {
					DeviceConfiguration capability = DataStore.getDeviceConfiguration(context, deviceId, "Accessibility");
					if (capability != null) {
						// Only an explicit Disabled value, in any letter case, raises the warning;
						// a missing configuration row leaves it off.
						if (capability.value.equalsIgnoreCase("Disabled")) {
							accessibilityDisabled = true;
						}
					}

				}
			} else if (device.carrier.equalsIgnoreCase("iOS")) {
				// iOS devices get the content-blocker wording in updateWarningVisibility and are
				// checked against 1.8.1 and the SafariContentBlocker setting.
				useAccessibility = false;
				needsUpgrade = DeviceUtils.isVersionOlderThan(device.region, "1.8.1");
				if (!needsUpgrade) {
					DeviceConfiguration capability = DataStore.getDeviceConfiguration(context, deviceId, "SafariContentBlocker");
					if (capability != null) {
						if (capability.value.equalsIgnoreCase("Disabled")) {
							accessibilityDisabled = true;
						}
					}

				}
			}
			// Because this runs whenever a device was found, deviceName is set whenever
			// accessibilityDisabled is true, which the warning text relies on.
			deviceName = DataStore.getMemberByDeviceId(deviceId, context).name;
		} else {
			accessibilityDisabled = false;
		}
	}

	public class LoadWebBlockTask extends AsyncTask<Long, Void, Void> {

		@Override
		protected Void doInBackground(Long... params) {
			// Every caller passes deviceId, so this equals the deviceId field used for the
			// BlockWeb lookup.
			long memberId = params[0];
			// Enabled
			refreshDeviceStatus();
			DeviceConfiguration capability = DataStore.getDeviceConfiguration(getContext(), deviceId, "BlockWeb");
			boolean enabled = capability != null && capability.value.equalsIgnoreCase("Enabled");
			adapter.enabled = enabled;
			// Domains
			capability = DataStore.getDeviceConfiguration(getContext(), memberId, "WebDomainsBlocked");
			if (capability != null) {
				// The domain list is cleared only when a stored value exists; without one, the
				// previous domains stay. A JSON error keeps the domains parsed before it.
				blockedDomains.clear();
				try {
					JSONArray domains = new JSONArray(capability.value);
					for (int i = 0; i < domains.length(); i++) {
						blockedDomains.add(domains.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Categories
			blockedCategories.clear();
			allowedCategories.clear();
			blockedCategoryKeys.clear();
			capability = DataStore.getDeviceConfiguration(getContext(), memberId, "WebCategoriesBlocked");
			if (capability != null) {
				try {
					JSONArray categoryKeys = new JSONArray(capability.value);
					for (int i = 0; i < categoryKeys.length(); i++) {
						blockedCategoryKeys.add(categoryKeys.getString(i));
						// Every stored key is kept, but only keys with a known label get a
						// displayed name.
						String label = keyToLabel.get(categoryKeys.getString(i));
						if (label != null) {
							blockedCategories.add(label);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// With no stored setting, the default blocked categories from resources are used.
				String[] categoryKeys = getResources().getStringArray(R.array.default_blocked_web_categories);
				for (String key : categoryKeys) {
					String label = keyToLabel.get(key);
					blockedCategoryKeys.add(key);
					if (label != null) {
						blockedCategories.add(label);
					}
				}
			}
			// Allowed categories are every known label not blocked: with labels A, B and C and a
			// stored key for B, blocked is [B] and allowed is [A, C].
			for (Map.Entry<String, String> entry : keyToLabel.entrySet()) {
				String name = entry.getValue();
				if (!blockedCategories.contains(name)) {
					allowedCategories.add(name);
				}
			}
			// Both lists are sorted by natural String order, which is case-sensitive, because map
			// iteration order carries no meaning.
			Collections.sort(blockedCategories);
			Collections.sort(allowedCategories);
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The rows are rebuilt and the adapter notified only after the task completes.
			buildRows();
			adapter.notifyDataSetChanged();
			updateWarningVisibility();
			// The follow-up load starts after this one's lists are shown, so a broadcast received
			// mid-load is not lost.
			if (reloadPending) {
				reloadPending = false;
				loadTask = new LoadWebBlockTask();
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId);
			}
		}
	}

	public final void updateWarningVisibility() {
		// needsUpgrade wins over every other state: only the upgrade text is shown, with the list
		// and warning hidden.
		if (needsUpgrade) {
			updateAppText.setVisibility(View.VISIBLE);
			updateAppText.setText(R.string.upgrade_supervised_to_block_web);
			recyclerView.setVisibility(View.GONE);
			warningLayout.setVisibility(View.GONE);
		} else {
			updateAppText.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			if (accessibilityDisabled) {
				warningLayout.setVisibility(View.VISIBLE);
				if (useAccessibility) {
					warningText.setText(String.format(getResources().getString(R.string.accessibility_warning_block_web), deviceName));
				} else {
					warningText.setText(String.format(getResources().getString(R.string.content_blocker_warning_block_web), deviceName));
				}
			} else {
				warningLayout.setVisibility(View.GONE);
			}
		}

	}

	public final void buildRows() {
		// Rows follow a fixed order: a type 1 row, a type 2 title for domains, one checked type 3
		// row per domain, a type 5 row, then the blocked and allowed category sections, each under
		// its own type 2 title.
		rows.clear();
		BlockWebItem item = new BlockWebItem();
		item.type = 1;
		rows.add(item);

		item = new BlockWebItem();
		item.type = 2;
		item.text = getString(R.string.blocked_web_domains);
		rows.add(item);

		for (String domain : blockedDomains) {
			item = new BlockWebItem();
			item.type = 3;
			item.text = domain;
			item.checked = true;
			rows.add(item);
		}
		item = new BlockWebItem();
		item.type = 5;
		rows.add(item);

		item = new BlockWebItem();
		item.type = 2;
		item.text = getString(R.string.blocked_web_categories);
		rows.add(item);

		// With no blocked categories, a single type 6 row with the all-allowed text replaces the
		// list; for example, 2 domains, 0 blocked and 3 allowed categories give 1+1+2+1+1+1+1+3 =
		// 11 rows.
		if (blockedCategories.size() == 0) {
			item = new BlockWebItem();
			item.type = 6;
			item.text = getString(R.string.all_categories_allowed);
			rows.add(item);
		} else {
			for (String category : blockedCategories) {
				item = new BlockWebItem();
				item.type = 4;
				item.text = category;
				item.checked = true;
				rows.add(item);
			}
		}

		item = new BlockWebItem();
		item.type = 2;
		item.text = getString(R.string.allowed_web_categories);
		rows.add(item);

		for (String category : allowedCategories) {
			item = new BlockWebItem();
			item.type = 4;
			item.text = category;
			item.checked = false;
			rows.add(item);
		}

	}

	public final void showErrorDialog(String message) {
		// The previous dialog is closed first so only the newest one is tracked and dismissed by
		// onDestroy.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new WarningDialog(this, message);
		dialog.setPositiveButton(R.string.ok);
		dialog.show();
	}

}
