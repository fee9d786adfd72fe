/*
 * Shows a warning dialog with an optional title, an optional message and one or two buttons, using
 * either a standard layout or a special-buttons layout. Texts, listeners and the one-or-two-button
 * choice sit in fields until onCreate builds the views, so setter calls made before the dialog is
 * shown are applied there; after that the setters change the live button views directly. Both
 * buttons start with a listener that only dismisses the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galdalia.security.R;

import app.util.DeviceUtils;

public class WarningDialog extends Dialog {
    public CharSequence message = null;
    public String title;
    public TextView positiveButton, negativeButton;
    public String positiveText = null;
    public String negativeText = null;
    public boolean useSpecialButtons = false;
    /**
     * Stays true until a setNegativeButton overload runs, and onCreate reads it to pick one or two
     * buttons, so the negative button must be set before the dialog is shown to get the two-button
     * arrangement.
     */
    public boolean singleButton = true;

    /**
     * Both defaults dismiss the dialog, so a button without its own listener still closes it.
     */
    public View.OnClickListener negativeListener = new DefaultButtonListener();
    public View.OnClickListener positiveListener = new DefaultButtonListener();

    public WarningDialog(Activity act) {
        super(act);
    }

    public WarningDialog(Activity act, String message) {
        super(act);
        this.message = message;
    }

    public WarningDialog(Fragment fragment, String message) {
        super(fragment.getContext());
        this.message = message;
    }

    public WarningDialog(Activity act, int messageRes) {
        super(act);
        if (messageRes != 0)
            message = getContext().getResources().getString(messageRes);
    }

    public WarningDialog(Fragment fragment, int messageRes) {
        super(fragment.getContext());
        if (messageRes != 0)
            message = getContext().getResources().getString(messageRes);
    }

    public WarningDialog(Fragment fragment, int messageRes, boolean isTitle) {
        super(fragment.getContext());
        // The one string becomes either the title or the message; the other stays null and its
        // view is hidden in onCreate.
        if (isTitle) {
            title = getContext().getResources().getString(messageRes);
        } else
            message = getContext().getResources().getString(messageRes);
    }

    public WarningDialog(Fragment fragment, String title, String message, boolean useSpecialButtons) {
        super(fragment.getContext());
        this.title = title;
        this.message = message;
        this.useSpecialButtons = useSpecialButtons;
    }

    public void setNegativeButton(int textRes) {
        singleButton = false;
        String text = getContext().getResources().getString(textRes);
        // negativeButton exists only after onCreate has run; before that the text is stored for
        // onCreate to apply.
        if (negativeButton != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeText = text;
            negativeButton.setText(text);
        } else
            this.negativeText = text;
    }

    public void setNegativeButton(int textRes, View.OnClickListener listener) {
        singleButton = false;
        String text = getContext().getResources().getString(textRes);
        if (negativeButton != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeText = text;
            negativeButton.setText(text);
            this.negativeListener = listener;
            negativeButton.setOnClickListener(listener);
        } else {
            this.negativeText = text;
            this.negativeListener = listener;
        }
    }

    /**
     * Unlike setNegativeButton this leaves singleButton unchanged, since both layouts have a
     * positive button.
     */
    public void setPositiveButton(int textRes) {
        String text = getContext().getResources().getString(textRes);
        if (positiveButton != null) {
            positiveButton.setVisibility(View.VISIBLE);
            this.positiveText = text;
            positiveButton.setText(text);
        } else
            this.positiveText = text;
    }

    public void setPositiveButton(int textRes, View.OnClickListener listener) {
        String text = getContext().getResources().getString(textRes);
        if (positiveButton != null) {
            positiveButton.setVisibility(View.VISIBLE);
            this.positiveText = text;
            positiveButton.setText(text);
            this.positiveListener = listener;
            positiveButton.setOnClickListener(listener);
        } else {
            this.positiveText = text;
            this.positiveListener = listener;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (useSpecialButtons) {
            setContentView(R.layout.dialog_warning_special_buttons);
        } else {
            setContentView(R.layout.dialog_warning);
        }

        LinearLayout doubleButtonLayoutLL = (LinearLayout) findViewById(R.id.dialog_sollator_double_button_ll);
        LinearLayout singleButtonLayoutLL = (LinearLayout) findViewById(R.id.dialog_sollator_single_button_ll);

        negativeButton = (TextView) findViewById(R.id.dialog_sollator_negative_b);
        // The special-buttons layout uses the same positive view in either mode and only hides the
        // negative button, while the standard layout switches between separate single- and
        // double-button containers, each with its own positive view.
        if (useSpecialButtons) {
            if (singleButton)
                negativeButton.setVisibility(View.GONE);
            positiveButton = (TextView) findViewById(R.id.dialog_sollator_positive_b);
        } else {
            if (singleButton) {
                negativeButton.setVisibility(View.GONE);
                doubleButtonLayoutLL.setVisibility(View.GONE);
                singleButtonLayoutLL.setVisibility(View.VISIBLE);
                positiveButton = (TextView) findViewById(R.id.dialog_sollator_single_positive_b);
            } else {
                doubleButtonLayoutLL.setVisibility(View.VISIBLE);
                singleButtonLayoutLL.setVisibility(View.GONE);
                positiveButton = (TextView) findViewById(R.id.dialog_sollator_positive_b);
            }
        }

        // Only stored texts are copied onto the buttons; a null text keeps whatever the layout
        // defines.
        if (positiveText != null) {
            positiveButton.setText(positiveText);
            positiveButton.setVisibility(View.VISIBLE);
        }

        // A null listener, possible only when a setter was called with null, leaves the button
        // without a listener from this dialog.
        if (positiveListener != null)
            positiveButton.setOnClickListener(positiveListener);

        if (negativeText != null) {
            negativeButton.setText(negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        }

        if (negativeListener != null)
            negativeButton.setOnClickListener(negativeListener);

        if (!useSpecialButtons) {
            // The heavy font is loaded from assets at the path DeviceUtils returns for that name
            // and applied only to the standard layout's buttons.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(getContext(), "AvenirLTStd-Heavy"));
            positiveButton.setTypeface(typeface);
            negativeButton.setTypeface(typeface);
        }

        TextView messageTV = (TextView) findViewById(R.id.dialog_sollator_title_tv);
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.dialog_warning_title_ll);
        // A null title hides the whole title container rather than leaving an empty line.
        if (title != null) {
            messageTV.setText(title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        TextView messageShortTV = (TextView) findViewById(R.id.dialog_sollator_description_tv);
        // A null message hides the description view.
        if (message != null)
            messageShortTV.setText(message);
        else
            messageShortTV.setVisibility(View.GONE);

    }

    /**
     * Being an inner class, its dismiss() call closes the enclosing dialog.
     */
    public class DismissListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    }

    /**
     * Adds nothing to DismissListener; it is the type both button listener fields start with.
     */
    public class DefaultButtonListener extends DismissListener {
    }
}
