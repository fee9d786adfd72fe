/*
 * Three statistics kinds, each carrying an integer code from 0 to 2.
 */
package app.stats;

public enum StatsType {
    NONE(0), NETWORK_STATS(1), TRAFFIC_STATS(2);
    public int code;

    StatsType(int code) {
        this.code = code;
    }
}
