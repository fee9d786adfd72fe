/*
 * Turns a ReportRecord into a NotificationItem, taking the title and body from record.payload when
 * it has them and otherwise asking the subclass through buildTitle and buildBody. buildResult
 * picks the text first and the tap action second, so a later html, link or externalLink key
 * replaces the action and sometimes the text chosen earlier. styleLink colours and underlines a
 * trailing link label, and isPersistent and isActive give defaults that subclasses override per
 * record.
 */
package app.alert;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.galdalia.security.R;

import app.action.DefaultAction;
import app.action.ExternalLinkAction;
import app.action.HtmlContentAction;
import app.action.InternalLinkAction;
import app.action.NotificationListAction;
import app.notification.type.ItemType;
import app.message.NotificationItem;
import app.report.ReportRecord;
import app.util.DeviceUtils;

import telephony.BaseSimInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the title and body. The keys title, info, html, link and externalLink in
 * record.payload take precedence over them.
 */
abstract public class BaseAlert extends BaseSimInfo {

    public BaseAlert(Context context) {
        super(context);
    }

    @Override
    public NotificationItem buildResult(Context context, ReportRecord record, int policyCount) {
        // source is the inherited field that subclasses read in buildBody and buildTitle, so it
        // must be set before either is called.
        source = context;
        NotificationItem result = new NotificationItem();
        JSONObject data = record.payload;
        try {
            SpannableString body = null;
            String textBody;
            SpannableString title;
            if (data.has("title")) {
                title = new SpannableString(data.getString("title"));
            } else {
                // buildTitle runs only when the payload has no title key.
                title = buildTitle(record);
            }
            result.styledTitle = title;
            // With an info key the body is the info text and no action is set here, so the item
            // keeps whatever action NotificationItem starts with unless a key below sets one.
            if (data.has("info")) {
                textBody = data.getString("info");
                body = new SpannableString(textBody);
                result.styledText = body;
            } else {
                // With several policies (say policyCount 3) the body becomes the
                // args_notifications text formatted with 3, and tapping opens a list for
                // record.type; buildBody is not called.
                if (policyCount > 1) {
                    body = new SpannableString(((Context)source).getString(R.string.args_notifications, policyCount));
                    result.styledText = body;
                    result.action = new NotificationListAction(context, record.type, title.toString());

                } else {
                    result.action = new DefaultAction();
                    body = buildBody(record);
                    result.styledText = body;
                }
                // textBody stays null unless info was given, so a link below gets an empty lead
                // text.
                textBody = null;
            }
            // html, link and externalLink are checked in that order, so only the first one present
            // is used and it replaces the action chosen above.
            if (data.has("html")) {
                result.text = data.getString("html");
                result.action = new HtmlContentAction(context, result.styledTitle.toString(), result.text);
            } else if (data.has("link")) {
                String link = data.getString("link");
                if (textBody == null) {
                    textBody = "";
                }
                // Without info this gives the body a leading space before the more_info label, and
                // it replaces the policy count or buildBody text.
                body = new SpannableString(styleLink(context, textBody, context.getString(R.string.more_info)));
                result.styledText = body;
                // The link is stored in linkUri, and the internal link action is built from that
                // field.
                result.linkUri = Uri.parse(link);
                result.action = new InternalLinkAction(context, result.styledTitle.toString(), result.linkUri);
            } else if (data.has("externalLink")) {
                String link = data.getString("externalLink");
                if (textBody == null) {
                    textBody = "";
                }
                body = new SpannableString(styleLink(context, textBody, context.getString(R.string.more_info)));
                result.styledText = body;
                result.linkUri = Uri.parse(link);
                result.action = new ExternalLinkAction(context, Uri.parse(link));
            }
            result.severity = record.severity;
            result.id = record.id;
            result.tag = DeviceUtils.formatTimestampRelative(context, record.timestamp);
            result.deviceId = record.deviceId;
            result.itemType = ItemType.SIMPLE;
            // autoCancel takes isPersistent, which is false here and decided per type in
            // subclasses.
            result.autoCancel = isPersistent(record);
        } catch (JSONException e) {
            // If getString throws partway, the item is still returned, and the fields from
            // severity onward stay unset when the throw comes before them.
            e.printStackTrace();
        }
        return result;
    }

    public final SpannableString styleLink(Context context, String body, String link) {
        String text = body + " " + link;
        SpannableString result = new SpannableString(text);
        int color = context.getResources().getColor(R.color.colorAccent);
        // The +1 skips the joining space. For body "Hi" and link "More" the text is "Hi More", the
        // offset is 3 and both spans cover [3, 7), which is "More".
        int offset = body.length() + 1;
        result.setSpan(new ForegroundColorSpan(color), offset, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new UnderlineSpan(), offset, text.length(), 0);
        return result;
    }

    /**
     * false by default, so alerts auto-cancel only when a subclass returns true.
     */
    public boolean isPersistent(ReportRecord record) {
        return false;
    }

    /**
     * Called only when the payload has no info key and policyCount is at most 1, and it may return
     * null, which leaves styledText null.
     */
    public abstract SpannableString buildBody(ReportRecord record) throws JSONException;

    public abstract SpannableString buildTitle(ReportRecord record);

    @Override
    public boolean isActive(ReportRecord record) {
        // A record stays active until it is archived.
        return !record.archived;
    }

}
