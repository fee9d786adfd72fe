/*
 * Mutable snapshot of traffic over a time window for one interface and app. It records received
 * and sent byte counts, a uid, app identity, and device and locale details. It can be built empty
 * or copied field by field from another snapshot.
 */
package app.device;

public class UsageSnapshot {

   public long startTime;
   public long endTime;
   public String iface;
   public String network;
   public String carrier;
   public Long rxBytes;
   public Long txBytes;
   public Long uid;
   public Boolean active;
   public String appName;
   public String appId;
   public String version;
   public String device;
   public String region;
   public String locale;
   public String model;
   public String osName;
   public String notes;

   public UsageSnapshot() {
   }

   /**
    * Copies every declared field; all of them are primitives, strings or boxed values, so the new
    * snapshot can be changed without affecting the source.
    */
   public UsageSnapshot(UsageSnapshot usageSnapshot) {
      this.startTime = usageSnapshot.startTime;
      this.endTime = usageSnapshot.endTime;
      this.iface = usageSnapshot.iface;
      this.network = usageSnapshot.network;
      this.carrier = usageSnapshot.carrier;
      this.rxBytes = usageSnapshot.rxBytes;
      this.txBytes = usageSnapshot.txBytes;
      this.uid = usageSnapshot.uid;
      this.active = usageSnapshot.active;
      this.appName = usageSnapshot.appName;
      this.appId = usageSnapshot.appId;
      this.version = usageSnapshot.version;
      this.device = usageSnapshot.device;
      this.region = usageSnapshot.region;
      this.locale = usageSnapshot.locale;
      this.model = usageSnapshot.model;
      this.osName = usageSnapshot.osName;
      this.notes = usageSnapshot.notes;
   }
}
