/*
 * Evaluates WiFi rules against connection state held in public fields. While connected it handles
 * UnsecuredWifi, BlacklistedWifi, UnknownWifi and ArpSpoofing; otherwise it handles only
 * ConnectedTo2G, by comparing connectionType with the 2G label. UnknownWifi first tries the JSON
 * block list and then looks the network up in the Wifi table of DataStore.
 */
package app.checks;

import android.content.Context;
import android.database.Cursor;

import app.blocking.BlockRule;
import app.db.DataStore;
import app.findings.Finding;
import app.net.NetworkTypeResolver;
import app.rules.Check;
import com.google.firebase.messaging.AppHelpers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a rule that monitors the WiFi connections of the device.
 */
public class WifiRule extends Check {
	public boolean connected;
	public String ssid;
	public String gatewayMac;
	public String connectionType;
	public boolean secured;
	public boolean arpSpoofed;

	/** Creates a new rule to monitor WiFi connections. */
	public WifiRule() {
		super(6);
		this.secured = false;
		this.connected = false;
		this.arpSpoofed = false;
	}

	@Override
	public List<String> getTargets() {
		List<String> targets = new ArrayList<String>();
		if (connected)
			targets.add(ssid);
		else
			targets.add(connectionType);
		return targets;
	}

	@Override
	public Finding check(Context context, BlockRule rule) {
		if (connected) {
			if (rule.name.compareTo("UnsecuredWifi") == 0) {
				if (secured)
					return new Finding();
			} else if (rule.name.compareTo("BlacklistedWifi") == 0) {
				if (matchesBlacklist(rule))
					return new Finding();
			} else if (rule.name.compareTo("UnknownWifi") == 0) {
				// Detect an unknown network as one in the block list, or one
				// that is not stored in the Wifi table.
				Finding result = matchesBlacklist(rule) ? new Finding() : null;
				// The lookup runs only when the block list gave no match and at least one address
				// is known; the selection filters on whichever addresses are non-null, both
				// together when both are set.
				if (result == null && (gatewayMac != null ||  bssid != null)) {
					String gatewayMac = this.gatewayMac;
					String bssid = this.bssid;
					// The database is opened before the query and closed only after the cursor is
					// closed.
					DataStore.openDatabase(context);
					String selection = null;
					String selectionArgs[] = null;
					if (gatewayMac != null && bssid != null) {
						selection = "GatewayMac = ? AND BSSID = ?";
						selectionArgs = new String[]{ gatewayMac, bssid };
					}
					else if (gatewayMac != null) {
						selection = "GatewayMac = ?";
						selectionArgs = new String[]{ gatewayMac };
					}
					else if (bssid != null) {
						selection = "BSSID = ? ";
						selectionArgs = new String[]{ bssid };
					}
					Cursor cursor = DataStore.database.query("Wifi",
							DataStore.wifiColumns, selection, selectionArgs, null, null, null);
					Object wifi = null;
					if (cursor.moveToFirst())
						wifi = DataStore.readWifi(cursor);
					cursor.close();
					DataStore.closeDatabase();
					// No stored row for this network means it is unknown, so a Finding is raised.
					if (wifi == null)
						result = new Finding();
				}
				return result;
			} else if(rule.name.equals("ArpSpoofing")) {
				if(arpSpoofed)
					return new Finding();
			}
		} else if (rule.name.equals("ConnectedTo2G")) {
			if (!connected && connectionType.equals(NetworkTypeResolver.NetworkType.TYPE_2G.label))
				return new Finding();
		}
		return null;
	}

	/**
	 * Each block-list entry holds a wifi object, and the first matching entry ends the loop.
	 */
	public final boolean matchesBlacklist(BlockRule rule) {
		if (rule.type == null)
			return false;
		try {
			boolean blocked = false;
			JSONArray blacklist = new JSONArray(rule.type);
			for (int i = 0; (i < blacklist.length()) && !blocked; i++) {
				JSONObject s = blacklist.getJSONObject(i).getJSONObject("wifi");
				// An entry matches unless a known bssid differs from the entry's, or a known
				// gatewayMac is missing from the entry or differs from it. For example, a null
				// bssid and a gatewayMac equal to the entry's make both flags true.
				boolean compareBssid = !((bssid != null) && s.has("bssid") && !AppHelpers.sameHardwareAddress(bssid, s.getString("bssid")));
				boolean compareGateway = !((gatewayMac != null) && (!s.has("gatewayMac") || !AppHelpers.sameHardwareAddress(gatewayMac, s.getString("gatewayMac"))));
				// Blocked when neither the BSSID nor the gateway MAC rules the entry out
				blocked = compareBssid && compareGateway;
			}
			return blocked;	
		} catch (JSONException e) {
			// Malformed JSON counts as no match.
			return false;
		}
	}

	public String bssid;
}
