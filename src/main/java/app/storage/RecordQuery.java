package app.storage;

import app.records.SyncRecord;

import java.util.List;

/**
 * Time ranged access to a store of records.
 */
public interface RecordQuery {
	/**
	 * Return the time of the oldest record in the store.
	 * @return The time of the oldest record in the store.
	 */
	long getOldestTime();

	/**
	 * Return the list of records in the store, starting from the specified
	 * time and ending at the specified time.
	 * @param start of the time range
	 * @param end of the time range
	 * @return The records in the specified time range.
	 */
	List<SyncRecord> getRecordsBetween(long start, long end);
	
	/**
	 * Return the time of the most recent record in the store.
	 * @return The time of the most recent record in the store.
	 */
	long getLatestTime();
}
