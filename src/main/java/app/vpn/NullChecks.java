/*
 * Calls toString on a non-null argument and discards the result.
 */
package app.vpn;

public final class NullChecks {
    public static void toStringIfNotNull(Object obj) {
        if (obj != null) {
            obj.toString();
        }
    }
}
