package app.data;

/**
 * An Application row. id is its Id; blockSchedules is the JSON list of schedule ids the
 * app is blocked by, where "[]" means at all times.
 */
public class Record {

    /**
     * What the row says about the installed package. permissions holds its permissions and
     * installTime its installation time.
     */
    public static class Owner {
        public String appIdentifier;
        public String name;
        public byte[] iconData;
        public String permissions;
        public String installTime;
        public boolean googlePlay;
    }

    public long id;
    public Owner owner = new Owner();
    public Boolean blocked;
    public String blockSchedules;
    public boolean malicious;
    public Boolean system;

    public Record() {
    }

    /**
     * Copies the fields; the owner details are shared with the source.
     */
    public Record(Record record) {
        this.id = record.id;
        this.owner = record.owner;
        this.blocked = record.blocked;
        this.blockSchedules = record.blockSchedules;
        this.malicious = record.malicious;
        this.system = record.system;
    }

    /**
     * True for a system application; a null system counts as false.
     */
    public boolean isSystem() {
        return system != null && system;
    }

    /**
     * Blocked with no schedule list, or with the empty list "[]". blocked is unboxed, so it must
     * be set.
     */
    public boolean isBlockedAlways() {
        return blocked && (blockSchedules == null || blockSchedules.compareTo("[]") == 0);
    }
}
