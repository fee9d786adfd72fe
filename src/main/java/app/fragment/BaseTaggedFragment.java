/*
 * Base for fragments that report a screen name to AnalyticsLogger each time they resume and that
 * pick up an optional SyncListener from the host activity. Subclasses supply the name through
 * getFragmentTag, and setting tagTracking to false stops the report.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import app.dialog.SyncListener;
import app.util.AnalyticsLogger;

public abstract class BaseTaggedFragment extends Fragment implements SyncListener {

    public SyncListener parentListener;

    public boolean tagTracking = true;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (!(context instanceof Activity)) {
            return;
        }
        final Activity parentActivity = (Activity) context;
        // A host that is not a SyncListener leaves parentListener null instead of failing the
        // attach.
        try {
            parentListener = (SyncListener) parentActivity;
        } catch (ClassCastException e) {
            // The listener is optional
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tagTracking) {
            final String tag = getFragmentTag();
            AnalyticsLogger.setScreen(getActivity(), tag);
        }
    }

    public abstract String getFragmentTag();

}
