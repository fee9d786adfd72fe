/*
 * Password prompt shown from a fragment, which must implement Listener. The constructor resolves
 * the optional title, description and button label strings and stores the forgot-link flag.
 * onCreate inflates the layout, fills those texts and wires the buttons. A text watcher keeps the
 * confirm button disabled while the password field is empty. A non-empty password goes to
 * Listener.onPasswordEntered, and then the dialog closes.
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

public class AuthenticateDialog extends Dialog {

    public String title;
    public String description;
    public String confirmLabel;
    /**
     * When false, onCreate hides the forgot-password view completely.
     */
    public boolean showForgot;
    public Listener listener;

    /**
     * Both views are assigned only in onCreate, so updateConfirmEnabled must not run before the
     * dialog is created.
     */
    public EditText passwordField;
    public Button confirmButton;

    public AuthenticateDialog(Fragment fragment, int titleResId, int descriptionResId, int confirmResId, boolean showForgot){
        super(fragment.getContext());

        fragment.getActivity();

        listener = (Listener) fragment;

        // A resource id of 0 means no text: the field stays null, and setText(null) in onCreate
        // leaves the view empty. The same holds for the description and the label below.
        if (titleResId != 0) {
            title = getContext().getResources().getString(titleResId);
        }

        if (descriptionResId != 0) {
            description = getContext().getResources().getString(descriptionResId);
        }

        if (confirmResId != 0) {
            confirmLabel = getContext().getResources().getString(confirmResId);
        }
        this.showForgot = showForgot;

        try {
            listener = (Listener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement OnSollatorAuthenticationDialogListener");
        }
    }

    /**
     * Empty text disables the confirm button and sets it to half opacity; any other text enables
     * it at full opacity. For example, "" gives a disabled button at 0.5 and "a" gives an enabled
     * one at 1.0.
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

        setContentView(R.layout.dialog_authenticate);

        ((TextView) findViewById(R.id.sollator_dialog_authenticate_title_tv)).setText(title);
        ((TextView) findViewById(R.id.sollator_dialog_authentocation_desc_tv)).setText(description);
        passwordField = findViewById(R.id.sollator_dialog_authenticate_password_et);
        confirmButton = findViewById(R.id.dialog_sollator_autenthicate_confirm_b);
        confirmButton.setText(confirmLabel);
        confirmButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The listener is called before dismiss. An empty field only refreshes the button
                // state and keeps the dialog open.
                if (listener != null && passwordField != null) {
                    String password = passwordField.getText().toString();

                    if (!password.isEmpty()) {
                        listener.onPasswordEntered(password);

                        AuthenticateDialog.this.dismiss();
                    } else {
                        updateConfirmEnabled();
                    }
                }
            }
        });

        // Sets the starting state before any typing, because the watcher fires only on later
        // edits.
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

        Button cancelButton = findViewById(R.id.dialog_sollator_autenthicate_cancel_b);
        cancelButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                AuthenticateDialog.this.dismiss();
            }
        });

        TextView forgotPasswordView = (TextView) findViewById(R.id.sollator_dialog_forgot_password_tv);

        // LinkMovementMethod makes links in the text respond to taps; GONE hides the view and also
        // frees its layout space.
        if (showForgot) {
            forgotPasswordView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            forgotPasswordView.setVisibility(View.GONE);
        }
    }

    /**
     * Contract for the hosting fragment: it receives the non-empty password just before the dialog
     * dismisses itself.
     */
    public interface Listener{
        void onPasswordEntered(String password);
    }

}
