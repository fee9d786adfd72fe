package app.storage;

import app.records.SyncRecord;

import java.util.List;

/**
 * Store of records, accessed as a simple list.
 */
public interface RecordStore {
	/**
	 * Return all the records of the store.
	 * @return All the available records.
	 */
	List<SyncRecord> getRecords();
	
	/**
	 * Store the given records.
	 */
	void setRecords(List<SyncRecord> records);
	
	/**
	 * Delete all the stored records.
	 */
	void clearRecords();
}
