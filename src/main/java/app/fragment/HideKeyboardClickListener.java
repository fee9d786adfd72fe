/*
 * Click handler for AccessFragment's SSO link: it hides the soft keyboard using the SSO view, then
 * calls the host's onNextRequested through the listener set in onAttach.
 */
package app.fragment;

import android.content.Context;
import android.view.View;

import app.util.DeviceUtils;

public class HideKeyboardClickListener implements View.OnClickListener {

    public final AccessFragment fragment;

    public HideKeyboardClickListener(AccessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Context context = fragment.getContext();
        DeviceUtils.hideKeyboard(context, fragment.ssoView);
        fragment.listener.onNextRequested();
    }
}
