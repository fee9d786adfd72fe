package scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.sollator.service.SynchronizerService;

/**
 * The parent console's repeating work: a download of the account's data every half hour.
 */
public class TaskScheduler {

    /** Replaces an alarm set earlier, so calling it again schedules nothing twice. */
    public static void scheduleAll(Context context) {
        Intent intent = new Intent(context, SynchronizerService.class).setAction("download_metadata");
        PendingIntent operation = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
                + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, operation);
    }
}
