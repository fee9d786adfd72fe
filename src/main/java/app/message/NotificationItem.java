package app.message;

import android.net.Uri;
import android.text.SpannableString;

import app.action.DefaultAction;
import app.notification.type.ItemType;

/**
 * One row of a notification list. severity is the severity level ("high", "medium", "low" or null),
 * styledTitle and styledText the shown texts, text an HTML body and linkUri a link. deviceId is
 * the device the notification is about. action starts as a DefaultAction, which does nothing.
 */
public class NotificationItem {

    /**
     * What a tap on the row does.
     */
    public interface Action {
        int getType();

        void run();
    }

    public long id;
    public String severity;
    public String tag;
    public Long deviceId;
    public String memberId;
    public ItemType itemType;
    public boolean autoCancel;
    public boolean silent;
    public boolean ongoing;
    public String category;
    public String channel;
    public SpannableString styledTitle;
    public SpannableString styledText;
    public String text;
    public Uri linkUri;
    public Action action = new DefaultAction();

    public NotificationItem() {
    }

    public NotificationItem(long id, CharSequence title, CharSequence body, String tag, Long deviceId, String memberId,
                            String text, ItemType itemType) {
        this(id, title, body, tag, deviceId, memberId, text, itemType, null);
    }

    /**
     * A null title or body leaves the styled text null.
     */
    public NotificationItem(long id, CharSequence title, CharSequence body, String tag, Long deviceId, String memberId,
                            String text, ItemType itemType, Uri linkUri) {
        this.id = id;
        this.styledTitle = title == null ? null : new SpannableString(title);
        this.styledText = body == null ? null : new SpannableString(body);
        this.tag = tag;
        this.deviceId = deviceId;
        this.memberId = memberId;
        this.text = text;
        this.itemType = itemType;
        this.linkUri = linkUri;
    }
}
