package app.fragment;

import android.view.View;

import app.dialog.WarningDialog;

/**
 * OK on the connectivity error finishes the activity from privacyFragment.getActivity() instead of retrying
 * the load.
 */
public class PrivacyErrorClickListener extends WarningDialog.DefaultButtonListener {

    public final PrivacyFragment privacyFragment;

    public PrivacyErrorClickListener(PrivacyFragment privacyFragment, WarningDialog dialog) {
        // The qualified super call binds this listener to the given dialog instance.
        dialog.super();
        this.privacyFragment = privacyFragment;
    }

    @Override
    public void onClick(View view) {
        privacyFragment.getActivity().finish();
    }
}
