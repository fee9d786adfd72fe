package sollator.scan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.time.NetworkTimeSync;
import app.util.DeviceUtils;

/**
 * Runs execute() every interval while started. The first run comes when an interval has passed
 * since getLastRun(), or at once with runAtStart.
 */
public abstract class PeriodicScheduler {
    public Context context;
    public final String name;
    public final long interval;
    public final boolean runAtStart;
    public final boolean requiresNetwork;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public final Runnable task = new Runnable() {
        @Override
        public void run() {
            // Without a network a run that needs one is skipped until the next interval.
            if (!requiresNetwork || DeviceUtils.isNetworkConnected(context)) {
                execute();
            }
            handler.postDelayed(this, interval);
        }
    };

    public PeriodicScheduler(Context context, String name, long interval, boolean runAtStart, boolean requiresNetwork) {
        this.context = context;
        this.name = name;
        this.interval = interval;
        this.runAtStart = runAtStart;
        this.requiresNetwork = requiresNetwork;
    }

    public abstract void execute();

    /** The time of the last run, 0 before the first. */
    public abstract long getLastRun();

    public abstract void cleanUp();

    public void start() {
        handler.removeCallbacks(task);
        long now = NetworkTimeSync.getInstance(context).getNetworkTime();
        long delay = runAtStart ? 0 : Math.max(0, getLastRun() + interval - now);
        handler.postDelayed(task, delay);
    }

    public void stop() {
        handler.removeCallbacks(task);
        cleanUp();
    }
}
