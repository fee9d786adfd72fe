package app.notification;

/**
 * Where a notification list reads its items from; the presenters cast it to NotificationRepository.
 */
public interface NotificationSource {
}
