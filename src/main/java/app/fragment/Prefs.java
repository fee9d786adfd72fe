package app.fragment;

/**
 * The day chosen in the usage history, kept while the app runs: days back from the newest day,
 * so it points at the same day after the day list is rebuilt.
 */
public class Prefs {
    public static int historyDayOffset;
}
