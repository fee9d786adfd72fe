/*
 * Button handler for the FAQ connectivity dialog: it closes the dialog, then notifies the host's
 * OnFaqListener if one is set.
 */
package app.fragment;

import android.view.View;

import app.dialog.WarningDialog;

public class RetryDialogClickListener extends WarningDialog.DefaultButtonListener {

    private final WarningDialog warningDialog;
    public final FaqFragment faqFragment;

    public RetryDialogClickListener(FaqFragment faqFragment, WarningDialog warningDialog){
        // DefaultButtonListener is an inner class of WarningDialog, so it is constructed against
        // this dialog instance.
        warningDialog.super();
        this.faqFragment = faqFragment;
        this.warningDialog = warningDialog;
    }

    @Override
    public void onClick(View view) {
        warningDialog.dismiss();
        if (faqFragment.faqListener != null) {
            faqFragment.faqListener.onFaqAction();
        }
    }
}
