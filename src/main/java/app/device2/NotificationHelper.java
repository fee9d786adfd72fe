/*
 * Picks a notification channel for an alert type, makes sure that channel exists, and builds and
 * posts notifications. On API 26 and up, showNotification and postNotification both map the type
 * to a channel ID with channelIdFor and call createChannel before posting. showNotification builds
 * the notification itself with buildNotification, while postNotification posts one the caller
 * built, under a tag. The IDs returned by channelIdFor must match the case labels in createChannel
 * character for character, or createChannel falls to its unnamed default channel.
 * createAllChannels registers four of the five named channels up front.
 */
package app.device2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.galdalia.security.R;

import engine.util.EnumSupport;

/**
 * Creates the app's Android {@link NotificationChannel}s and builds/posts
 * notifications (channel lookup, channel creation, notification build, and
 * posting with or without a tag).
 */
public class NotificationHelper {

    /**
     * The value from EnumSupport.toOrdinal selects the ID: 0 gives supervised, 1 reach/leave, 2
     * and 5 device configuration, 3 emergency, and any other value the fallback channel.
     */
    public static String channelIdFor(int alertType) {

        String notificationChannel;

        // switch on the ordinal of the alert type
        switch (EnumSupport.toOrdinal(alertType)) {
            case 0:
                notificationChannel = "supervised_notification_channel";
                break;
            case 1:
                notificationChannel = "reach_leave_notification_channel";
                break;
            case 2:
            case 5:
                notificationChannel = "device_config_notification_channel";
                break;
            case 3:
                notificationChannel = "emergency_notification_channel";
                break;
            default:
                notificationChannel = "fcm_fallback_notification_channel";
                break;
        }

        return notificationChannel;
    }

    // -------------------------------------------------------------------------
    // Notification build / channel creation
    // -------------------------------------------------------------------------

    public static void showNotification(Context context,
                                        PendingIntent pendingIntent,
                                        String title,
                                        String message,
                                        int id,
                                        int type) {

        // Stays null below API 26, where the compat builder does not use a channel ID.
        String notifChannel = null;

        // Channels exist only from API 26 (O), so both channel lookup and creation are skipped on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifChannel = channelIdFor(type);
            createChannel(context, notifChannel);
        }

        Notification notification = buildNotification(context, notifChannel, pendingIntent, title, message);

        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting again with the same id replaces the notification already shown under that id.
        notificationMgr.notify(id, notification);
    }

    /**
     * Posts the caller's notification as is and only makes sure the type's channel exists, so on
     * API 26 and up the notification must already carry a matching channel ID.
     */
    public static void postNotification(Context context,
                                         String tag,
                                         Notification notification,
                                         int id,
                                         int type) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notifChannel = channelIdFor(type);
            createChannel(context, notifChannel);
        }

        NotificationManager notificationMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The tag and id pair identifies the notification, so the same id under different tags
        // shows as separate notifications.
        notificationMgr.notify(tag, id, notification);
    }

    public static Notification buildNotification(Context context,
                                                 String channel,
                                                 PendingIntent pendingIntent,
                                                 String title,
                                                 String message) {

        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channel);

        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_stat_notify);

        // BigTextStyle lets the full message show when the notification is expanded, instead of
        // one truncated line.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);

        builder.setColor(androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), R.color.colorAccent, null));
        // Auto-cancel dismisses the notification when the user taps it.
        builder.setAutoCancel(true);
        // The pattern {0, 1500} means no delay, then 1500 ms of vibration. Sound, vibration and
        // priority set on the builder apply below API 26; from 26 on, the channel's settings
        // govern them.
        builder.setVibrate(new long[]{0, 1500});
        builder.setSound(ringtone);
        builder.setPriority(Notification.PRIORITY_MAX);

        // Without a content intent, a tap only dismisses the notification through auto-cancel.
        if (pendingIntent != null) {
            builder.setContentIntent(pendingIntent);
        }

        return builder.build();
    }

    /**
     * Each known ID gets a localized name and an importance level. Creating a channel whose ID
     * already exists does not change its importance or vibration, so edits here reach only devices
     * where the channel is new. The method uses NotificationChannel, so it needs API 26 or higher.
     */
    public static void createChannel(Context context, String id) {

        String channelName = null;
        String description = null;

        int importance;

        NotificationChannel channel;

        NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        switch (id) {
            case "reach_leave_notification_channel":
                channelName = context.getString(R.string.notification_channel_reach_leave_name);
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                channel = new NotificationChannel(id, channelName, importance);
                channel.setVibrationPattern(new long[]{0, 1500});
                channel.enableVibration(true);
                break;
            case "device_config_notification_channel":
                channelName = context.getString(R.string.notification_channel_device_config_name);
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                channel = new NotificationChannel(id, channelName, importance);
                channel.setVibrationPattern(new long[]{0, 1500});
                channel.enableVibration(true);
                break;
            case "emergency_notification_channel":
                channelName = context.getString(R.string.notification_channel_emergency_name);
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                channel = new NotificationChannel(id, channelName, importance);
                channel.setVibrationPattern(new long[]{0, 1500});
                channel.enableVibration(true);
                break;
            case "supervised_notification_channel":
                channelName = context.getString(R.string.notification_channel_supervised_name);
                // The description reuses the channel name string.
                description = context.getString(R.string.notification_channel_supervised_name);
                // LOW importance shows the notification without sound, and this channel sets no
                // vibration pattern.
                importance = NotificationManager.IMPORTANCE_LOW;
                channel = new NotificationChannel(id, channelName, importance);
                channel.setDescription(description);
                break;
            case "fcm_fallback_notification_channel":
                channelName = context.getString(R.string.notification_channel_fcm_name);
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                channel = new NotificationChannel(id, channelName, importance);
                channel.setVibrationPattern(new long[]{0, 1500});
                channel.enableVibration(true);
                break;
            default:
                // An unknown ID gets a channel with a null name and the same default importance
                // and vibration as the other channels.
                channel = new NotificationChannel(id, null, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setVibrationPattern(new long[]{0, 1500});
                channel.enableVibration(true);
                break;
        }

        // If the service lookup returns null, no channel is created and no error is raised.
        if (notificationMgr != null) {
            notificationMgr.createNotificationChannel(channel);
        }
    }

    /**
     * Registers the reach/leave, device configuration, emergency and fallback channels; the
     * supervised channel is created only when a notification for it is posted. The method has no
     * API level check of its own, so callers must run it on API 26 or higher.
     */
    public static void createAllChannels(Context context) {

        String id;

        id = "reach_leave_notification_channel";
        createChannel(context, id);

        id = "device_config_notification_channel";
        createChannel(context, id);

        id = "emergency_notification_channel";
        createChannel(context, id);

        id = "fcm_fallback_notification_channel";
        createChannel(context, id);
    }
}
