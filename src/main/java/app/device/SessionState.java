/*
 * Mutable record of one session's timing, network, device and app details, plus sync bookkeeping
 * such as payload, retries and flags. Callers can build it empty, from the core fields, or as a
 * field-by-field copy of another instance. The two query methods decide from the sync fields
 * whether the session has nothing left to send or still carries data.
 */
package app.device;

public class SessionState {

   public long startTime;
   public long endTime;
   public Long duration;
   public String token = null;
   public long lastSeen;
   public String network;
   public String carrier;
   public String region;
   public String device;
   public String appId;
   public String version;
   public String locale;
   public String model;
   public String osName;
   public Long quota;
   public String notes;
   public Boolean synced;
   public Boolean pending;
   public String payload;
   public String source;
   public String target;
   public String tag;
   public Boolean flagged;
   public Boolean enabled;
   public Integer retries;

   public SessionState() {}

   /**
    * Sets only the timing, network, device and token fields; quota, notes, the sync flags,
    * payload, source, target, tag and retries stay null.
    */
   public SessionState(long startTime, long endTime, Long duration, long lastSeen, String network, String carrier, String region, String device, String appId, String version, String token,
                                                                   String locale, String model, String osName) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.lastSeen = lastSeen;
        this.network = network;
        this.carrier = carrier;
        this.region = region;
        this.device = device;
        this.appId = appId;
        this.version = version;
        this.token = token;
        this.locale = locale;
        this.model = model;
        this.osName = osName;
    }
    /**
     * Copies every declared field; all of them are primitives, strings or boxed values, so the
     * copy shares no mutable state with the original.
     */
    public SessionState(SessionState sessionState) {
        this.startTime = sessionState.startTime;
        this.endTime = sessionState.endTime;
        this.duration = sessionState.duration;
        this.lastSeen = sessionState.lastSeen;
        this.network = sessionState.network;
        this.carrier = sessionState.carrier;
        this.region = sessionState.region;
        this.device = sessionState.device;
        this.appId = sessionState.appId;
        this.version = sessionState.version;
        this.token = sessionState.token;
        this.locale = sessionState.locale;
        this.model = sessionState.model;
        this.osName = sessionState.osName;
        this.quota = sessionState.quota;
        this.notes = sessionState.notes;
        this.synced = sessionState.synced;
        this.pending = sessionState.pending;
        this.payload = sessionState.payload;
        this.source = sessionState.source;
        this.target = sessionState.target;
        this.tag = sessionState.tag;
        this.retries = sessionState.retries;
        this.flagged = sessionState.flagged;
        this.enabled = sessionState.enabled;
    }

    /**
     * Requires synced to be non-null, since unboxing a null Boolean throws NullPointerException.
     * Example: synced true, payload "[]" and retries 0 gives true; the same values with retries 2
     * give false.
     */
    public boolean isIdle() {
        return synced && (payload == null || payload.compareTo("[]") == 0) && (retries == null || retries == 0);
    }

    /**
     * Same non-null precondition on synced. This is not the exact opposite of isIdle, because
     * retries is ignored here: synced true, payload "[]" and retries 3 makes both methods return
     * false.
     */
    public boolean hasPayload() {
        return synced && payload != null && payload.compareTo("[]") != 0;
    }
}
