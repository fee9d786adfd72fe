package monitor;

/**
 * Process-wide monitoring switches: while either is set, telephony changes are not reported.
 */
public class MonitorState {
    public static boolean paused;
    public static boolean suspended;
}
