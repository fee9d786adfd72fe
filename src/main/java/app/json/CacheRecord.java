package app.json;

/**
 * One RequestQueue row: a change waiting to be sent. method is the kind of operation, path names
 * the record type and parameter holds the record as JSON.
 */
public class CacheRecord {
    public int method;
    public String path;
    public String parameter;

    public CacheRecord(int method, String path, String parameter) {
        this.method = method;
        this.path = path;
        this.parameter = parameter;
    }
}
