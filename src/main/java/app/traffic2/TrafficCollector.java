/*
 * Builds per-app traffic deltas for one connection type by comparing TrafficStats counters with
 * snapshots kept in DataStore. For each listed application it resolves a uid and reads the uid's
 * cumulative receive and send counters. It subtracts the last stored counters, stores the new raw
 * counters as the next snapshot, and emits an AppDataUsage holding the delta. refresh clears the
 * snapshots, so the following fetch reports full counter values.
 */
package app.traffic2;

import android.content.Context;
import android.net.TrafficStats;

import app.data.Record;
import app.db.DataStore;
import app.time.NetworkTimeSync;
import app.util.DeviceUtils;
import app.util.SystemInfo;
import filter.QueryParams;
import model.AppDataUsage;
import query.DataSource;
import network.ConnectionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Acquires the traffic information from the device.
 */
public class TrafficCollector implements DataSource {
    public Context context;

    /**
     * Initiates a new instance of the TrafficCollector class.
     *
     * @param context The parent context.
     */
    public TrafficCollector(Context context) {
        this.context = context;
    }

    /**
     * After this, fetchItems finds no cached snapshot, so each app's delta equals its current raw
     * counters.
     */
    @Override
    public void refresh() {

        DataStore.deleteApplicationDataUsageSnapshots(context);
    }

    @Override
    public List<AppDataUsage> fetchItems(long baselineTimestamp, QueryParams.SortOrder sortOrder,
                                         String networkFilter, String subscriberIdFilter) {

        List<AppDataUsage> dataUsageUsageCollection = new ArrayList<AppDataUsage>();
        AppDataUsage dataUsage;
        List<Record> applications = DataStore.listApplications(context, true);

        boolean isWifi = false;
        boolean isMobile = false;
        boolean isTethering = false;
        Integer uid = null;
        ConnectionType connectionType;
        Long rxBytes;
        Long txBytes;
        Long cachedRxBytes;
        Long cachedTxBytes;
        long rxDelta;
        long txDelta;

        // The sort order only selects the connection-type label: WIFI, MOBILEDATA or THETERING map
        // to their types, and any other value falls back to WIFI.
        if ( sortOrder == QueryParams.SortOrder.WIFI )
            isWifi = true;
        else if ( sortOrder == QueryParams.SortOrder.MOBILEDATA )
            isMobile = true;
        else if ( sortOrder == QueryParams.SortOrder.THETERING )
            isTethering = true;


        for (Record application : applications) {

            // Applications whose identifier yields no uid are skipped entirely and get no
            // snapshot.
            uid = new CellLookup(context).lookup(application.owner.appIdentifier);
            if (uid == null)
                continue;

            if ( isWifi ) {
                connectionType = ConnectionType.WIFI;
            } else if ( isMobile ) {
                connectionType = ConnectionType.MOBILE_DATA;
            } else if ( isTethering ) {
                connectionType = ConnectionType.TETHERING;
            } else {
                connectionType = ConnectionType.WIFI;
            }

            String baselineString =
                    DeviceUtils.formatDateUtcEnglish(baselineTimestamp, DeviceUtils.dateTimePattern);
            String currentDateString = DeviceUtils.formatDateUtcEnglish(NetworkTimeSync.getInstance(context).getNetworkTime(), DeviceUtils.dateTimePattern);

            dataUsage = new AppDataUsage();

            // TrafficStats reports totals per uid and does not split them by network, so the
            // connection type here is only the key under which the values are stored.
            rxBytes = TrafficStats.getUidRxBytes(uid);
            txBytes = TrafficStats.getUidTxBytes(uid);

            // the current device does not support tracking download and
            // upload traffic; typically value '-1' is returned
            if ( rxBytes <= 0 || txBytes <= 0 ) {
                continue;
            }

            // Snapshots are keyed by app, connection-type label and subscriber; Wi-Fi uses a null
            // subscriber, so every Wi-Fi snapshot for an app shares one row.
            AppDataUsage cachedDataUsage = DataStore.getApplicationDataUsageSnapshot(
                    context, application.owner.appIdentifier, connectionType.label,
                    connectionType == ConnectionType.WIFI ? null : subscriberIdFilter);

            if ( cachedDataUsage != null ) {

                cachedRxBytes = cachedDataUsage.rxBytes;
                cachedTxBytes = cachedDataUsage.txBytes;

                // Normal growth: a cached rx of 1000 and a current rx of 1500 give a delta of 500.
                // Both counters must have grown or stayed equal for this branch to apply.
                if ( cachedRxBytes <= rxBytes && cachedTxBytes <= txBytes ) {
                    rxDelta = rxBytes - cachedRxBytes;
                    txDelta = txBytes - cachedTxBytes;
                } else if ( SystemInfo.getNetworkBootTime(context) <= baselineTimestamp ) {
                    // the counters are below the snapshot: counted as a wrap-around
                    rxDelta = Long.MAX_VALUE - cachedRxBytes + rxBytes;
                    txDelta = Long.MAX_VALUE - cachedTxBytes + txBytes;
                } else {
                    rxDelta = rxBytes;
                    txDelta = txBytes;
                }
            } else {

                // The first sighting for this key creates a snapshot stamped with the baseline and
                // current dates, and the raw counters count as the delta.
                cachedDataUsage = new AppDataUsage();
                cachedDataUsage.appId = application.owner.appIdentifier;
                cachedDataUsage.connectionType = connectionType;
                cachedDataUsage.startDate = baselineString;
                cachedDataUsage.endDate = currentDateString;
                cachedDataUsage.subscriberId = connectionType == ConnectionType.WIFI ? null : subscriberIdFilter;
                rxDelta = rxBytes;
                txDelta = txBytes;
            }

            // the snapshot keeps the raw counter values
            cachedDataUsage.rxBytes = rxBytes;
            cachedDataUsage.txBytes = txBytes;

            // A snapshot loaded from the store has an id and is updated; a new one has a null id
            // and is inserted.
            if ( cachedDataUsage.id != null )
                DataStore.updateApplicationDataUsageSnapshot(context, cachedDataUsage);
            else
                DataStore.insertApplicationDataUsageSnapshot(context, cachedDataUsage);

            dataUsage.rxBytes = rxDelta;
            dataUsage.txBytes = txDelta;
            dataUsage.startDate = baselineString;
            dataUsage.endDate = currentDateString;
            dataUsage.appId = application.owner.appIdentifier;
            dataUsage.connectionType = connectionType;

            dataUsageUsageCollection.add(dataUsage);
        }

        return dataUsageUsageCollection;
    }
}
