package app.json;

/**
 * Wraps a record for the request queue.
 */
public class RecordJsonMapper {

    /**
     * The path is the record's class name, e.g. "NotificationRecord", and the parameter its public
     * fields as JSON.
     */
    public static CacheRecord toEnvelope(Object record, int method) {
        String parameter = new JsonSerializer().toJsonObject(record).toString();
        return new CacheRecord(method, record.getClass().getSimpleName(), parameter);
    }
}
