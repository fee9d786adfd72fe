/*
 * Positive-button listener, created as an inner instance of the given WarningDialog, that ends the
 * activity hosting the given web view fragment.
 */
package app.fragment;

import android.view.View;

import app.dialog.WarningDialog;

public class ErrorRetryClickListener extends WarningDialog.DefaultButtonListener {

    public final GenericWebViewFragment fragment;

    public ErrorRetryClickListener(GenericWebViewFragment fragment, WarningDialog errorDialog) {
        errorDialog.super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Calls finish on getActivity(); no reload is attempted.
        fragment.getActivity().finish();
    }

}
