/*
 * Collects a family name during account setup, showing the signup e-mail with the address
 * highlighted and an optional photo read from a content URI. onCreate reads the arguments that
 * fill the e-mail, photo and prefilled name, and onCreateView then draws them. Tapping the photo
 * area asks the listener for a photo. The button or the keyboard's Done action hides the keyboard
 * and passes the trimmed name to the listener through submitFamilyName.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.galdalia.security.R;

import app.dialog.WarningDialog;
import app.util.DeviceUtils;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class AccountSetupFragment extends BaseTaggedFragment {

    public interface AccountSetupListener {
        void onNameSubmitted(String familyName);
        void onAddPhotoRequested();
    }

    public Context context;
    public AccountSetupListener listener;

    public Uri photoUri;
    /**
     * Kept on the fragment so onDestroy can dismiss a warning that is still showing.
     */
    public WarningDialog errorDialog;

    public EditText nameEditText;

    public String email;
    public String displayName;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // The cast happens only for Activity contexts; for any other context listener stays null,
        // which is why the photo click checks it before use.
        if (activity instanceof Activity) {
            try {
                listener = (AccountSetupListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement OnAccountSetupListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            email = args.getString("extra_email");
            // The URI is parsed only when the argument exists; otherwise photoUri stays null and
            // the photo view is left as the layout defines it.
            if (args.getString("extra_photo_uri") != null) {
                photoUri = Uri.parse(args.getString("extra_photo_uri"));
            }
            displayName = args.getString("extra_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_account, container, false);
        context = container.getContext();
        Typeface plain = Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(getContext(), "AvenirLTStd-Light"));
        RoundedImageView photoImageView = (RoundedImageView) rootView.findViewById(R.id.create_family_photo_riv);

        if (photoUri != null) {
            Drawable bitmap = null;
            // try-with-resources closes the stream after decoding; a URI that can no longer be
            // opened falls back to the add-photo icon.
            try (InputStream photoStream = context.getContentResolver().openInputStream(photoUri)) {
                bitmap = Drawable.createFromStream(photoStream, photoUri.toString());
            } catch (FileNotFoundException e) {
                bitmap = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_photo, null);
            } catch (IOException e) {
                // Only closing the stream failed; the drawable has already been decoded.
            }
            photoImageView.setImageDrawable(bitmap);
        }

        LinearLayout addPhotoLinearLayout = (LinearLayout) rootView.findViewById(R.id.create_family_add_photo_ll);
        addPhotoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddPhotoRequested();
                }
            }
        });

        TextView headerTextView = (TextView) rootView.findViewById(R.id.signup_name_tv);
        // The text is set as SPANNABLE so that getText() below can be cast to Spannable and
        // colored in place.
        headerTextView.setText(String.format(getContext().getResources().getString(R.string.going_to_signup), email), TextView.BufferType.SPANNABLE);
        // the e-mail is matched literally, not as a regular expression
        String[] texts = (String.format(getContext().getResources().getString(R.string.going_to_signup), email)).split(Pattern.quote(email), -1);
        Spannable str = (Spannable) headerTextView.getText();
        // The span runs from where the e-mail starts to where it ends. For a 30-character text
        // with a 7-character e-mail at index 20, texts[0] is 20 long and texts[1] is 3, so
        // characters 20 to 30 - 3 = 27 are colored. Split with limit -1 keeps an empty trailing
        // part, so texts[1] exists even when the e-mail ends the text, provided the e-mail appears
        // in it.
        str.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), texts[0].length(), (String.format(getContext().getResources().getString(R.string.going_to_signup), email)).length() - texts[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        nameEditText = (EditText) rootView.findViewById(R.id.signup_name_et);
        nameEditText.setTypeface(plain);
        Button nameButton = (Button) rootView.findViewById(R.id.signup_name_b);
        nameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard first, using the edit text's window token, then submits.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(nameEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                submitFamilyName(AccountSetupFragment.this);
            }
        });

        // Opens the keyboard when the screen is shown and resizes the window around it rather than
        // letting it cover the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the Done action submits; because false is returned, the action
                        // still gets its default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(nameEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            submitFamilyName(AccountSetupFragment.this);
                        }
                        // Return true if you have consumed the action, else false.
                        return false;
                    }
                });

        // Prefills the name passed as extra_name; the user can still edit it before submitting.
        if (displayName != null) {
            nameEditText.setText(displayName);
        }

        return rootView;
    }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
        }

    /**
     * The text is trimmed, so a name of only spaces counts as empty. A non-empty name goes to the
     * listener; an empty one refocuses the field and shows a warning kept in errorDialog.
     */
    public static void submitFamilyName(AccountSetupFragment fragment) {
        String name = fragment.nameEditText.getText().toString().trim();
        if (!name.equalsIgnoreCase("")) {
            fragment.listener.onNameSubmitted(name);
        } else {
            fragment.nameEditText.requestFocus();
            fragment.errorDialog = new WarningDialog(fragment, R.string.error_family_name_required, false);
            fragment.errorDialog.setPositiveButton(R.string.ok);
            fragment.errorDialog.show();
        }
    }

    @Override
    public String getFragmentTag() {
        return "AccountSetupFragment";
    }

}
