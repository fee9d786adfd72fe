/*
 * Keeps a list of SimInfo records in a static field and persists it as JSON under the
 * "simInfoStorage" preference. The constructor, reached through getInstance on first use, loads
 * that JSON. updateSimInfos rebuilds the list from fresh SimCard data, carrying over stored mcc,
 * mnc and ICC id values when new ones are missing, then saves the result. The getters search
 * whatever list is current.
 */
package app.sim2;

import android.content.Context;

import app.json.JsonSerializer;
import app.build.BuildChecks;
import app.sim.SimCard;
import app.storage.Storage;
import app.util.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimInfoManager {

    public static SimInfoManager instance = null;
    /**
     * Static, so it is shared across instances. The constructor and updateSimInfos assign a new
     * list to it, and updateSimInfos also sorts it in place first.
     */
    public static List<SimInfo> simInfos = new ArrayList<>();
    public Storage storage;
    public Context appContext;

    public SimInfoManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.storage = new Storage(2);
        List<SimInfo> simInfos = new ArrayList<>();

        // An absent or empty stored value leaves the list empty; otherwise the JSON is read back
        // as an array of SimInfo.
        String info = (String) PreferenceStore.getValue(context, "simInfoStorage", "", "");
        if (info != null && info.compareTo("") != 0) {
            JsonSerializer serializer = new JsonSerializer();
            SimInfo[] storedSimInfos = serializer.deserialize(info, SimInfo[].class);
            simInfos = new ArrayList<>(Arrays.asList(storedSimInfos));
        }
        // Each new instance overwrites the static list with what was stored.
        SimInfoManager.simInfos = simInfos;
    }

    /**
     * Creates the instance on the first call only; later calls ignore their context and return the
     * same object.
     */
    public static SimInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new SimInfoManager(context);
        }
        return instance;
    }

    public void updateSimInfos(Context context, List<SimCard> simCards) {
        // Both lists are sorted by name with null names first, and the caller's simCards list is
        // reordered in place.
        Collections.sort(simCards, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                String firstName = ((SimCard) first).getName();
                String secondName = ((SimCard) second).getName();
                return firstName == null ? (secondName == null ? 0 : -1) : (secondName == null ? 1 : firstName.compareTo(secondName));
            }
        });

        Collections.sort(SimInfoManager.simInfos, new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                String firstName = ((SimInfo) first).name;
                String secondName = ((SimInfo) second).name;
                return firstName == null ? (secondName == null ? 0 : -1) : (secondName == null ? 1 : firstName.compareTo(secondName));
            }
        });

        // One entry is built per card, so the result has the cards' order and size, and stored
        // entries with no matching card are dropped.
        List<SimInfo> updatedSimInfos = new ArrayList<>();
        for (SimCard simCard : simCards) {
            SimInfo newInfo = new SimInfo();
            simCard.getState();
            simCard.getType();
            newInfo.number = simCard.getNumber();
            newInfo.details = simCard.getCarrierName();
            newInfo.name = simCard.getName();
            newInfo.extraValue = simCard.getIccId();
            newInfo.firstValue = simCard.getMcc();
            newInfo.secondValue = simCard.getMnc();
            simCard.getSlotIndex();
            newInfo.primary = simCard.isPrimary();
            newInfo.subscriptionId = simCard.getSubscriptionId();
            boolean found = false;
            // Scans stored entries until the first match. A match only decides whether missing
            // values are copied; the stored entry itself is not kept.
            for (int ix = 0; ix < SimInfoManager.simInfos.size() && !found; ix++) {
                SimInfo oldSimInfo = SimInfoManager.simInfos.get(ix);
                // When BuildChecks.isSupported() is false, or both names are non-empty, entries
                // match only by an equal non-null name.
                if (BuildChecks.isSupported() && (newInfo.isNameEmpty() || oldSimInfo.isNameEmpty())) {
                    // an empty name cannot be compared, so the subscription id is used instead
                    if (newInfo.subscriptionId.intValue() != -1) {
                        if (newInfo.subscriptionId.equals(oldSimInfo.subscriptionId)) {
                            // If either mcc or mnc is missing, all three of mcc, mnc and ICC id
                            // come from the stored entry; e.g. a new mcc "1" with a null mnc is
                            // replaced by the stored mcc, mnc and ICC id.
                            if (newInfo.firstValue == null || newInfo.secondValue == null) {
                                // keep the stored data if the new data is missing
                                newInfo.firstValue = oldSimInfo.firstValue;
                                newInfo.secondValue = oldSimInfo.secondValue;
                                newInfo.extraValue = oldSimInfo.extraValue;
                            }
                            found = true;
                        }
                    }
                } else {
                    if (newInfo.name != null && newInfo.name.equals(oldSimInfo.name)) {
                        // Same copying rule as the subscription id branch.
                        if (newInfo.firstValue == null || newInfo.secondValue == null) {
                            // keep the stored data if the new data is missing
                            newInfo.firstValue = oldSimInfo.firstValue;
                            newInfo.secondValue = oldSimInfo.secondValue;
                            newInfo.extraValue = oldSimInfo.extraValue;
                        }

                        found = true;
                    }
                }
            }

            updatedSimInfos.add(newInfo);
        }

        // The rebuilt list replaces the static one and is written back as JSON under the key the
        // constructor reads.
        SimInfoManager.simInfos = updatedSimInfos;
        JsonSerializer serializer = new JsonSerializer();
        String plainData = serializer.toJson(updatedSimInfos);
        PreferenceStore.put(context, "simInfoStorage", plainData);
    }

    /**
     * Returns the first entry whose primary flag is true, or null when none is, including when the
     * list is empty.
     */
    public SimInfo getPrimarySimInfo() {
        SimInfo primary = null;
        boolean found = false;
        for (int ix = 0; ix < simInfos.size() && !found; ix++) {
            Boolean isPrimary = simInfos.get(ix).primary;
            if (isPrimary != null && isPrimary) {
                primary = simInfos.get(ix);
                found = true;
            }
        }
        return primary;
    }

    public SimInfo getSimInfoByName(String name) {
        SimInfo simInfo = null;
        boolean found = false;
        for (int ix = 0; ix < simInfos.size() && !found; ix++) {
            // Exact, case-sensitive name match. Entries with a null name are skipped, and null is
            // returned when nothing matches.
            if (simInfos.get(ix).name != null && simInfos.get(ix).name.compareTo(name) == 0) {
                simInfo = simInfos.get(ix);
                found = true;
            }
        }
        return simInfo;
    }

}
