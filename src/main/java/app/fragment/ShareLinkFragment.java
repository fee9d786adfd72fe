/*
 * Shows a single button that starts a share action with a subject, a message and a download link
 * tagged with the device's language.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galdalia.security.R;

import app.util.DeviceUtils;

import java.util.Locale;

public class ShareLinkFragment extends BaseTaggedFragment {

    /**
     * Both TAG and getFragmentTag give the class's simple name, so the two match.
     */
    public static final String TAG = ShareLinkFragment.class.getSimpleName();

    @Override
    public String getFragmentTag() {
        return ShareLinkFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_child, container, false);
        Button shareLink = (Button) rootView.findViewById(R.id.fragment_add_child_share_link);
        shareLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String subject = getString(R.string.share_subject);
                String downloadLanguage = Locale.getDefault().getLanguage();
                // Appends the default locale's language code in lower case: with a German default
                // locale the link ends in "?lang=de".
                String downloadLinkShare = getString(R.string.shared_download_link).concat(new StringBuilder("?lang=").append(downloadLanguage.toLowerCase()).toString());
                String message = getString(R.string.share);
                startActivity(DeviceUtils.createShareIntent(null, subject, downloadLinkShare, message));
            }
        });
        return rootView;
    }

}
