package app.records;

/**
 * A record of the RecordStore and RecordQuery interfaces; nothing reads its contents.
 */
public class SyncRecord {
}
