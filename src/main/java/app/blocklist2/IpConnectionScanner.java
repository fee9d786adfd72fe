/*
 * Buffers connection records in memory and flushes them on each scheduled run. recordConnection
 * derives the blocked state and reason from a flag value and folds repeats into one record by
 * raising its hitCount. execute turns every buffered record into a CacheRecord, merges it into
 * RequestQueue, empties the list and saves the network time as the last run. getLastRun reads that
 * time back from the same preferences. Both list-changing methods are synchronized on the scanner,
 * so a record added during a flush waits until the flush ends.
 */
package app.blocklist2;

import android.content.Context;
import android.content.SharedPreferences;

import app.text.StringUtils;

import app.json.CacheRecord;
import app.json.RecordJsonMapper;
import app.json.RequestQueue;
import sollator.scan.PeriodicScheduler;
import app.time.NetworkTimeSync;

import java.util.ArrayList;
import java.util.List;

/**
 * Class which periodically records the IP connections made by an application
 */
public class IpConnectionScanner extends PeriodicScheduler {
    public static IpConnectionScanner instance;

    public List<ConnectionRecord> connectionRecords = new ArrayList<>();

    public IpConnectionScanner(Context context) {
        // 300000 ms is a period of 5 minutes.
        super(context, IpConnectionScanner.class.getSimpleName(), 300000, false, false);
        this.context = context.getApplicationContext();
    }

    @Override
    public synchronized void execute() {
        // Records are queued in list order and the list is cleared only after every one has been
        // merged.
        for (ConnectionRecord record : connectionRecords) {
            CacheRecord cacheRecord = RecordJsonMapper.toEnvelope(record, 1);
            RequestQueue.mergeUnique(context, cacheRecord, true);
        }
        connectionRecords.clear();
        // The saved time comes from NetworkTimeSync rather than the device clock, and getLastRun
        // reads it back under the same key.
        long currentTime = NetworkTimeSync.getInstance(context).getNetworkTime();
        SharedPreferences.Editor editor = context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE).edit();
        editor.putLong("lastIpConnectionScanDate", currentTime);
        editor.commit();
    }

    @Override
    public long getLastRun() {
        SharedPreferences pref = context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE);
        // Returns 0 before the first flush has been saved.
        return pref.getLong("lastIpConnectionScanDate", 0);
    }

    /**
     * Method for adding a connection
     * @param connection typed connection
     */
    public synchronized void recordConnection(ConnectionRecord connection, int state) {
        // Handle the states
        if(state == 64) {
            // A state of exactly 64 is dropped without being recorded; other values that have bit
            // 64 set are still recorded.
            return;
        }
        // Blocked state: set blocked, blocked reason and increase hitCount
        boolean alreadyInList = false;
        // Any state other than 1 counts as blocked, including 0.
        connection.blocked = (state != 1);
        connection.blockReason = describeRules(state);
        // The scan stops at the first match. Two records match on appName, destination,
        // blockReason and matchedRules, so differing ip, port, uid or pid still merge into one
        // record.
        for(int i = 0; i < connectionRecords.size() && !alreadyInList; i++) {
            ConnectionRecord existingRecord = connectionRecords.get(i);
            boolean same = true;
            same = same && connection.appName.equals(existingRecord.appName);
            same = same && connection.destination.equals(existingRecord.destination);
            if(connection.blockReason != null) {
                same = same && connection.blockReason.equals(existingRecord.blockReason);
            } else {
                same = same && existingRecord.blockReason == null;
            }
            same = same && (connection.matchedRules == null ? existingRecord.matchedRules == null
                    : connection.matchedRules.equals(existingRecord.matchedRules));

            // If the record is already in the list, increase its hit count
            if (same) {
                alreadyInList = true;
                // Only the stored record's count changes, and the incoming object is discarded.
                existingRecord.hitCount++;
            }
        }

        // If the record was not in the list yet, add it
        if (!alreadyInList) {
            // The caller's object itself is stored, and later duplicates update its hitCount.
            connectionRecords.add(connection);
        }
    }

    /* Builds a description of the rules blocking the connection from the given flags. */
    public final String describeRules(int flags) {
        String result = null;
        // Flag value 1 means allowed, so there is no reason and the caller stores null.
        if(flags == 1) {
            return result;
        }
        // Bits are tested in ascending order and each set bit adds its phrase after the prefix.
        // For example, flags 2 gives "Blocked due to IP by IPBlackList rule", and flags 0 leaves
        // only the prefix. Bits 1 and 64 add nothing here.
        result = "Blocked due to";
        if((flags & 2) == 2) {
            result += " IP by IPBlackList rule";
        }
        if((flags & 4) == 4) {
            result = StringUtils.concat(result, " domain by PrivacyLeaks rule");
        }
        if((flags & 8) == 8) {
            result = StringUtils.concat(result, " TLS version by UnsecuredSSL rule");
        }
        if((flags & 16) == 16) {
            result = StringUtils.concat(result, " TLS cipher suite by UnsecuredSSL rule");
        }
        if((flags & 32) == 32) {
            result = StringUtils.concat(result, " HTTPS redirect by HTTPBlock rule");
        }
        if((flags & 128) == 128) {
            result = StringUtils.concat(result, " port by BlockVoIP rule");
        }
        return result;
    }

    @Override
    public void cleanUp() {}
}
