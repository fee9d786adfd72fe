/*
 * Turns one captured packet into a ConnectionRecord. It stamps the record with formatted network
 * time and copies the destination address. Depending on the two flags it also copies the ports and
 * TLS details. It resolves the packet's uid to a package and then to a cached record id, labels
 * the IP protocol number, and lists the domain name when one is present.
 */
package velnobex;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galdalia.external.localvpn.Packet;

import app.cache.CacheHolder;

import app.blocklist2.ConnectionRecord;
import app.data.Record;
import app.time.NetworkTimeSync;
import app.util.DeviceUtils;

import java.util.ArrayList;

public class PacketInfoBuilder {

    public static ConnectionRecord build(Context context, Packet packet, boolean isTLS, boolean isSourcePort) {
        ConnectionRecord connectionRecord = new ConnectionRecord();

        // The formatted network-synchronised time, in TIMESTAMP_FORMAT, is stored in ipAddress.
        connectionRecord.ipAddress = DeviceUtils.formatTime(
                NetworkTimeSync.getInstance(context).getNetworkTime(), DeviceUtils.TIMESTAMP_FORMAT);

        connectionRecord.appName = packet.daddr;
        // Ports are copied only when isSourcePort is set; otherwise ruleFlags and previousFlags
        // keep the values a new ConnectionRecord starts with.
        if (isSourcePort) {
            connectionRecord.ruleFlags = packet.sport;
            connectionRecord.previousFlags = packet.dport;
        }
        connectionRecord.hitCount = 1;

        String packageName = null;
        try {
            // A negative uid skips the lookup, leaving packageName null and timestamp unset.
            if (packet.uid >= 0) {
                PackageManager packageManager = context.getPackageManager();
                String[] pkgNameList = packageManager.getPackagesForUid(packet.uid);
                // When several packages share the uid, the first is used. An empty or null list
                // throws, and the catch below absorbs it so the record is still returned.
                if (pkgNameList == null || pkgNameList.length < 1)
                    throw new PackageManager.NameNotFoundException(Integer.toString(packet.uid));
                packageName = pkgNameList[0];
            }
            if (packageName != null) {
                CacheHolder applications = CacheHolder.getInstance(context);
                Record record = applications.findByPackageName(packageName);
                // Holds the cached record's id, or null when the package is not in the cache.
                connectionRecord.timestamp = (record == null ? null : record.id);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Unknown owner: the record is kept without a timestamp.
        }

        // Example: protocol 6 gives "TCP", 17 gives "UDP", and any number not listed gives
        // "UNKNOWN".
        switch (packet.protocol) {
            case 0x01: // ICMPv4
                connectionRecord.destination = "ICMP";
                break;
            case 0x06: // TCP
                connectionRecord.destination = "TCP";
                break;
            case 0x11: // UDP
                connectionRecord.destination = "UDP";
                break;
            case 0x3A: // ICMPv6
                connectionRecord.destination = "ICMPv6";
                break;
            default:
                connectionRecord.destination = "UNKNOWN";
                break;
        }

        ArrayList<String> matchedRules = new ArrayList<>();
        // A null or empty domain leaves an empty list rather than null, so readers can iterate
        // matchedRules without a null check.
        if (!(packet.domainName == null || packet.domainName.equals(""))) {
            matchedRules.add(packet.domainName);
        }
        connectionRecord.matchedRules = matchedRules;

        // The TLS version and cipher fields are copied only for TLS packets; otherwise uid, pid
        // and port keep their defaults.
        if (isTLS) {
            connectionRecord.uid = packet.tlsMinorVersion;
            connectionRecord.pid = packet.tlsCipherSuiteClass;
            connectionRecord.port = packet.tlsCipherSuiteId;
        }

        return connectionRecord;
    }

}
