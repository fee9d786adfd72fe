package filter;

/**
 * Parameters of a traffic query.
 */
public class QueryParams {

    /**
     * The connection type whose traffic is asked for.
     */
    public enum SortOrder {
        WIFI, MOBILEDATA, THETERING
    }
}
