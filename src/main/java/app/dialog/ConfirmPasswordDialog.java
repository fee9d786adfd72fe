/*
 * Password confirmation dialog that cannot be cancelled and is driven by a fragment, which must
 * implement Listener. onCreate fills a fixed description and keeps the confirm button disabled
 * through a text watcher while the field is empty. A non-empty password goes to
 * onPasswordConfirmed before the dialog dismisses. The dialog closes only through its confirm or
 * cancel buttons, and the forgot-password link is always active.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galdalia.security.R;

public class ConfirmPasswordDialog extends Dialog {
    public EditText passwordField;
    public Button confirmButton;

    public Listener listener;

    public ConfirmPasswordDialog(Fragment fragment) {
        super(fragment.getContext());

        fragment.getActivity();

        // A fragment that does not implement Listener fails here, and the rethrown exception names
        // that fragment.
        try {
			listener = (Listener) fragment;

        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement OnSollatorConfirmPasswordListener");
        }

        // Back presses and taps outside no longer close the dialog, so the cancel button's
        // explicit dismiss is the only other way out.
        this.setCancelable(false);
    }

    /**
     * Empty text gives a disabled, half-transparent button; any single character enables it at
     * full opacity. Both views must already have been found in onCreate.
     */
    public final void updateConfirmEnabled() {
        String password = passwordField.getText().toString();

        if (password.compareTo("") == 0) {
            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.5f);
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setAlpha(1f);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_confirm_password);

        passwordField = findViewById(R.id.sollator_dialog_confirm_password_et);
        ((TextView) findViewById(R.id.confirm_password_description_tv)).setText(getContext().getResources().getString(R.string.confirm_password_description));

        confirmButton = findViewById(R.id.dialog_sollator_do_confirm_password_b);
        confirmButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(listener != null && passwordField != null) {
                    String password = passwordField.getText().toString();

                    // The password is passed on before the dialog is dismissed.
                    if(!password.isEmpty()) {
                        listener.onPasswordConfirmed(password);

                        ConfirmPasswordDialog.this.dismiss();
                    } else {
                        updateConfirmEnabled();
                    }
                }
            }
        });

        // Applies the starting state, because the watcher reacts only to later edits.
        updateConfirmEnabled();

        passwordField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        Button cancelButton = findViewById(R.id.dialog_sollator_cancel_confirm_password_b);
        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                ConfirmPasswordDialog.this.dismiss();
            }
        });

        TextView forgotPassword = (TextView) findViewById(R.id.sollator_dialog_confirm_forgot_password_tv);
        // Makes links inside this text respond to taps.
        forgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface Listener{
        public void onPasswordConfirmed(String password);
    }
}
