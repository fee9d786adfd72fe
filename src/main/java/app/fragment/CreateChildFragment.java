/*
 * Collects a child's name, with an optional photo preview, and hands it to the hosting activity.
 * The activity must implement OnChildCreatedListener: it is told each time this screen resumes,
 * and it receives the name once the user submits it. The name and photo URI come from the fragment
 * arguments and survive configuration changes through the retained instance. The create button and
 * the keyboard's Done action both go through submitChildName, which blocks blank names with a
 * warning dialog that onDestroy dismisses.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.galdalia.security.R;

import java.io.IOException;
import java.io.InputStream;

import app.dialog.WarningDialog;
import app.util.DeviceUtils;

public class CreateChildFragment extends BaseTaggedFragment {
    public static final int NO_FLAGS = 0;
    public ScrollView scrollView;
    public Context context;
    public EditText nameEdit;
    public Button createButton;
    public RoundedImageView photoView;
    public Uri photoUri;
    public OnChildCreatedListener listener;
    public WarningDialog dialog;
    public String name;

    public interface OnChildCreatedListener {
        void onCreateChildShown();

        void onChildNameSubmitted(String name);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        // When the host is not an Activity, listener stays null, which is why onResume and
        // submitChildName check it before use.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                listener = (OnChildCreatedListener) activity;
            } catch (ClassCastException e) {
                // Rethrown with a message naming the activity and the interface it lacks.
                throw new ClassCastException(activity.toString()
                        + " must implement OnChildCreatedListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps photoUri and name across configuration changes, so the
        // arguments are not read again.
        setRetainInstance(true);

        Bundle extras = getArguments();
        if (extras != null) {
            String photoUriString = extras.getString("extra_photo_uri");
            // The URI is parsed only when the argument exists; otherwise photoUri stays null and
            // the layout's own image is left in place.
            if (photoUriString != null) {
                photoUri = Uri.parse(photoUriString);
            }
            name = extras.getString("extra_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_child_no_photo, container,
                false);
        context = container.getContext();
        scrollView = (ScrollView) view.findViewById(R.id.create_child_sv);
        Typeface fontLight = Typeface.createFromAsset(getContext()
                .getAssets(), DeviceUtils.getFontAssetPath(getContext(),
                "AvenirLTStd-Light"));
        photoView = (RoundedImageView) view.findViewById(R.id.create_child_photo_riv);
        if (photoUri != null) {
            Drawable d;
            // Try-with-resources closes the stream whether decoding succeeds or not; an unreadable
            // URI, including a missing file, falls to the catch and shows the add-photo
            // placeholder instead.
            try (InputStream photoStream = context.getContentResolver().openInputStream(photoUri)) {
                d = Drawable.createFromStream(photoStream, photoUri.toString());
            } catch (IOException e) {
                d = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.ic_add_photo, null);
            }
            photoView.setImageDrawable(d);
        }
        nameEdit = (EditText) view.findViewById(R.id.create_child_et);
        nameEdit.setTypeface(fontLight);

        // The focus listener gets the fragment so it can reach its scroll view.
        View.OnFocusChangeListener focusChangeListener = new DelayedFocusListener(this);
        DelayedPostClickListener onClickListener = new DelayedPostClickListener(this);
        nameEdit.setOnClickListener(onClickListener);
        nameEdit.setOnFocusChangeListener(focusChangeListener);
        // A name passed in the arguments pre-fills the field; with none, the field stays empty.
        if (name != null) {
            nameEdit.setText(name);
        }
        createButton = (Button) view.findViewById(R.id.create_child_b);
        createButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first, then the name is validated and passed on.
                imm.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                submitChildName(CreateChildFragment.this);
            }
        });
        // Asks for the keyboard to show when the window gets focus and for the window to resize
        // around it, so the scroll view can keep the field visible.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inpmgr = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inpmgr.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
                    submitChildName(CreateChildFragment.this);
                }
                // Returning false leaves the action unconsumed, so the editor's default Done
                // handling still runs after submitting.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            // Called on every resume, not only the first, so the host hears about this screen each
            // time it returns.
            listener.onCreateChildShown();
        }
    }

    public static void submitChildName(CreateChildFragment fragment) {
        // Blank means empty after trimming, so a name of three spaces is rejected, while " Ana "
        // passes and is submitted untrimmed.
        if (fragment.nameEdit.getText().toString().trim().length() == 0) {
            fragment.nameEdit.requestFocus();
            // The dialog is kept in a field so that onDestroy can dismiss it.
            fragment.dialog = new WarningDialog(fragment, R.string.error_child_name_required, false);
            fragment.dialog.setPositiveButton(R.string.ok);
            fragment.dialog.show();
            return;
        }
        if (fragment.listener != null) {
            fragment.listener.onChildNameSubmitted(fragment.nameEdit.getText().toString());
        }
    }

    @Override
    public String getFragmentTag() {
        return "CreateChildFragment";
    }
}
