/*
 * Handles a choice in a share dialog: it maps the tapped option's label to one of five channels,
 * builds a link to the share page tagged with the device language, and starts the matching flow
 * through the Facebook share dialog, a WhatsApp text intent, a tweet page, an email composer or
 * the system chooser. Each choice is logged as a user action first.
 */
package app.base;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.sollator.activity.AdminActivity;
import com.galdalia.security.R;

import app.ui.ShareListAdapter;
import app.util.AnalyticsLogger;
import app.util.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class ShareChoiceListener implements DialogInterface.OnClickListener
{
    /**
     * Private codes for the branch taken in onClick; SHARE_OTHER is also the fallback.
     */
    private static final int SHARE_FB = 1;
    private static final int SHARE_WHATSAPP = 2;
    private static final int SHARE_TWITTER = 3;
    private static final int SHARE_EMAIL = 4;
    private static final int SHARE_OTHER = 5;

    public final AdminActivity activity;
    public final ShareListAdapter shareOptions;

    public ShareChoiceListener(AdminActivity activity, ShareListAdapter shareOptions)
    {
        this.activity = activity;
        this.shareOptions = shareOptions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Stays SHARE_OTHER unless a known label matches.
        int selectedOption = SHARE_OTHER;

        boolean isConditionSatisfied = false;

        // Each pass reads the option at position which; the loop stops once a label matches
        // FACEBOOK, WHATSAPP, TWITTER, EMAIL or OTHER, ignoring case, and a null option or label
        // leaves the default.
        for (int i = 0; i < shareOptions.getCount() && !isConditionSatisfied; ++i) {
            ShareListAdapter.ShareOption sOption = (ShareListAdapter.ShareOption) shareOptions.getItem(which);
            if (sOption != null) {
                if (sOption.label == null) continue;
                if (sOption.label.equalsIgnoreCase("FACEBOOK")) {
                    selectedOption = SHARE_FB;
                    isConditionSatisfied = true;
                } else if (sOption.label.equalsIgnoreCase("WHATSAPP")) {
                    selectedOption = SHARE_WHATSAPP;
                    isConditionSatisfied = true;
                } else if (sOption.label.equalsIgnoreCase("TWITTER")) {
                    selectedOption = SHARE_TWITTER;
                    isConditionSatisfied = true;
                } else if (sOption.label.equalsIgnoreCase("EMAIL")) {
                    selectedOption = SHARE_EMAIL;
                    isConditionSatisfied = true;
                } else if (sOption.label.equalsIgnoreCase("OTHER")) {
                    selectedOption = SHARE_OTHER;
                    isConditionSatisfied = true;
                }
            }
        }

        String lang = Locale.getDefault().getLanguage();
        // Only Spanish and Catalan keep their code; every other language falls back to English, so
        // a French device yields share_url + "?lang=en" and a Spanish one "?lang=es".
        if (!"es".equalsIgnoreCase(lang) && !"ca".equalsIgnoreCase(lang)) {
            lang = "en";
        }
        String market_url = activity.getString(R.string.share_url) + "?lang=" + lang;

        if (selectedOption == SHARE_FB) {
            AnalyticsLogger.logUserAction("Share via Facebook selected");

            ShareLinkContent content;

            ShareLinkContent.Builder builder =
                    new ShareLinkContent.Builder();
            builder.setContentUrl(Uri.parse(market_url));
            content = builder.build();

            // The Facebook dialog receives only the link, with no text.
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.show(content);
        } else if (selectedOption == SHARE_WHATSAPP) {
            AnalyticsLogger.logUserAction("Share via WhatsApp selected");

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text) + " " + market_url);
            sendIntent.setType("text/plain");
            // Pinned to the WhatsApp package, so no chooser appears.
            sendIntent.setPackage("com.whatsapp");
            activity.startActivity(sendIntent);
        } else if (selectedOption == SHARE_TWITTER) {
            AnalyticsLogger.logUserAction("Share via Twitter selected");

            try {
                // Both the text and the link are URL-encoded as UTF-8 so spaces and '&' cannot
                // break the query string.
                String url = String.format("https://twitter.com/intent/tweet?text=%s&url=%s",
                                URLEncoder.encode(activity.getString(R.string.share_twitter_text), "UTF-8"),
                                URLEncoder.encode(market_url, "UTF-8"));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Opens in the Twitter app when it is installed; otherwise any handler for the web
                // link takes it.
                if (DeviceUtils.isPackageInstalled(activity.getApplicationContext(), "com.twitter"))
                    intent.setPackage("com.twitter");
                activity.startActivityForResult(intent, 0);
            } catch (UnsupportedEncodingException exception) {
                // ignore
            }
        } else if (selectedOption == SHARE_EMAIL) {
            AnalyticsLogger.logUserAction("Share via Email selected");

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            // A mailto: URI with ACTION_SENDTO limits handlers to email apps; a device without one
            // is caught below and nothing happens.
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getResources().getString(R.string.share_subject));
            emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text) + " " + market_url);
            try {
                activity.startActivity(emailIntent);
            } catch (ActivityNotFoundException ex) {
                // ignore
            }
        } else if (selectedOption == SHARE_OTHER) {
            AnalyticsLogger.logUserAction("Share via Other selected");

            String mail_subject = activity.getString(R.string.share_subject);
            String mail_content = activity.getString(R.string.share_text) + " " + market_url;
            String share_title = activity.getString(R.string.share);
            // Subject and text match the email branch, so other apps receive the same message.
            Intent chooser = DeviceUtils.createShareIntent(null, mail_subject, mail_content, share_title);
            activity.startActivity(chooser);
        }
    }
}
