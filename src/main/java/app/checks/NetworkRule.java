package app.checks;

import android.content.Context;

import app.blocking.BlockRule;
import app.findings.Finding;
import app.json.JsonSerializer;
import app.rules.Check;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a rule that monitors the network traffic of the
 * current device.
 */
public class NetworkRule extends Check {
	public String ip;
	public Long appId;
	public List<String> domains;
	public int port;
	public int minorVersion;
	public int majorVersion;
	public int cipherSuite;

	/** Creates a new rule to monitor the network traffic of the device. */
	public NetworkRule() {
		super(6);
		this.ip = null;
		// -1 marks a value as unset. getRuleNames leaves out the rules whose inputs are still -1.
		this.port = -1;
		this.minorVersion = -1;
		this.majorVersion = -1;
		this.cipherSuite = -1;
	}

	@Override
	public List<String> getTargets() {
		List<String> targets = new ArrayList<>();

		JSONObject target = new JSONObject();
		try {
			target.put("appId", appId);
			target.put("ip", ip);
			JsonSerializer serializer = new JsonSerializer();
			target.put("domains", serializer.toJson(domains));
			targets.add(target.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return targets;
	}

	@Override
	public Finding check(Context context, BlockRule rule) {

		boolean match = false;
		Finding report = null;

		switch (rule.name) {
			case "BlockedIPs": {
				// Detect a blocked IP address
				String[] ipAddresses = DeviceUtils.parseStringArray(rule.type);

				for (int i = 0; i < ipAddresses.length && !match; i++)
					match = ipAddresses[i].equals(ip);

				// Create notification for blocked IP
				if (match) {
					report = new Finding();
					report.flags = 2;
				}
				break;
			}
			case "PrivacyLeaks": {
				// Detect privacy leaks
				String[] leakDomains = DeviceUtils.parseStringArray(rule.type);
				// domains must be non-null for this case and for getRuleNames.
				for (int j = 0; j < domains.size() && !match; j++)
					for (int k = 0; k < leakDomains.length && !match; k++)
						match = domains.get(j).equals(leakDomains[k]);

				// Create notification for privacy leak
				if (match) {
					report = new Finding();
					report.flags = 4;
				}
				break;
			}
			case "IPConnectionFilter": {
				// Find connections to banned IP addresses.
				String[] ipConnectionFilterList = DeviceUtils.parseStringArray(rule.type);

				for (int j = 0; j < domains.size() && !match; j++)
					for (int k = 0; k < ipConnectionFilterList.length && !match; k++)
						match = (ipConnectionFilterList[k].equals("*")) || (domains.get(j).contains(ipConnectionFilterList[k]));

				// Create notification for IP connection filter breach
				if (match) {
					report = new Finding();
					report.flags = 64;
				}
				break;
			}
			case "UnsecuredSSL": {
				// Check if TLS version is outdated
				JSONObject securityRules;
				int mask = 0;
				try {
					securityRules = new JSONObject(rule.type);
					int minimumMinorVersionValue = securityRules.getInt("minimumMinorVersion");

					// An unset minorVersion of -1 is below any non-negative minimum.
					if (minorVersion < minimumMinorVersionValue)
						// SSL minor version is outdated.
						mask |= 8;

					// Suites are keyed by the major version as text, for example "3". Each entry
					// is an inclusive [low, high] pair. A missing key throws, but a bit 8 already
					// set is kept.
					JSONArray unsafeCipherRules = securityRules.getJSONObject("unsafeCipherSuites").getJSONArray(String.valueOf(majorVersion));

					for (int z = 0; z < unsafeCipherRules.length(); z++)
						if ((cipherSuite >= unsafeCipherRules.getJSONArray(z).getInt(0)) && (cipherSuite <= unsafeCipherRules.getJSONArray(z).getInt(1))) {
							mask |= 16;
							break;
						}
				} catch (JSONException e) {
				}

				if (mask != 0) {
					report = new Finding();
					report.flags = mask;
				}
				break;
			}
			case "NonEncryptedConnection": {
				// Check if connection is as secure as it can
				int mask = 0;
				// Ports 80 and 8080 set bit 32 without looking at the domains.
				if ((port == 80) || (port == 8080)) {
					mask |= 32;
				} else {
					boolean hasOcspDomain = false;

					Pattern ocspPattern = Pattern.compile("(\\.|^)ocsp\\.");
					for (String domain : domains) {
						Matcher m = ocspPattern.matcher(domain);
						if (m.find()) {
							hasOcspDomain = true;
							break;
						}

					}
					if (hasOcspDomain) {
						mask |= 32;
					}
				}

				if (mask != 0) {
					report = new Finding();
					report.flags = mask;
				}
				break;
			}
			case "BlockVoIP": {
				String[] stringPorts = DeviceUtils.parseStringArray(rule.type);

				for (int j = 0; j < stringPorts.length && !match; j++)
					if (stringPorts[j].contains("-")) {
						// "low-high" is inclusive, so "5060-5070" matches 5065. Single ports
						// compare as text, so "05060" does not match 5060. Non-numeric bounds
						// throw.
						String[] bounds = stringPorts[j].split("-");
						match = (this.port >= Integer.parseInt(bounds[0]) && (this.port <= Integer
								.parseInt(bounds[1])));
					} else
						match = stringPorts[j].equals(String.valueOf(this.port));

				// Create notification for VoIP
				if (match) {
					report = new Finding();
					report.flags = 128;
				}
				break;
			}
			case "AppCrash": {
				// Detect a connection to one of the listed domains
				String[] blockedDomains = DeviceUtils.parseStringArray(rule.type);

				for (int j = 0; j < domains.size() && !match; j++)
					for (int k = 0; k < blockedDomains.length && !match; k++)
						match = domains.get(j).equals(blockedDomains[k]);

				// Create notification for AppCrash
				if (match) {
					report = new Finding();
					report.flags = 4;
				}
				break;
			}
		}
		// This method never returns null. With no match it returns flags 1, and AppCrash shares
		// flag 4 with PrivacyLeaks.
		if (report == null) {
			report = new Finding();
			report.flags = 1;
		}
		return report;
	}
	
	/**
	 * Returns the specific name of the rules that might match this condition.
	 * @return The specific name of the rules that might match this condition.
	 */
	public List<String> getRuleNames() {
		List<String> selectionRuleNames = new ArrayList<String>();
		if (ip != null)
			selectionRuleNames.add("BlockedIPs");
		if (!domains.isEmpty()) {
			selectionRuleNames.add("PrivacyLeaks");
			selectionRuleNames.add("IPConnectionFilter");
			selectionRuleNames.add("AppCrash");
		}
		// UnsecuredSSL needs all three TLS fields to be set.
		boolean diffMinusOne = (minorVersion != -1) && (majorVersion != -1) && (cipherSuite != -1);
		if(diffMinusOne)
			selectionRuleNames.add("UnsecuredSSL");
		if (port != -1) {
			selectionRuleNames.add("NonEncryptedConnection");
			selectionRuleNames.add("BlockVoIP");
		}
		return selectionRuleNames;
	}
}
