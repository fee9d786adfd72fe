package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollator.ui.CustomTypefaceSpan;

import app.util.AppPreferences;
import app.util.DeviceUtils;

/**
 * This is the last setup screen. Its OK button reports completion to the host activity.
 */
public class SetupUserFinishFragment extends BaseTaggedFragment {
    public static final int defaultValue = 0;
    public OnSetupFinishListener listener;

    public SetupUserFinishFragment() {
    }

    public interface OnSetupFinishListener {
        void onSetupFinish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            try {
                listener = (OnSetupFinishListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement OnSetupFinishListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.galdalia.security.R.layout.fragment_setup_finish, container, false);
        int runningMode = AppPreferences.getRunningMode(getContext());
        // In running mode 2 the two device-ready text parts and the panic button are hidden.
        if (runningMode == 2) {
            view.findViewById(com.galdalia.security.R.id.setup_finish_device_ready_part_1_tv).setVisibility(View.GONE);
            view.findViewById(com.galdalia.security.R.id.setup_finish_device_ready_part_2_tv).setVisibility(View.GONE);
            view.findViewById(com.galdalia.security.R.id.setup_finish_device_ready_panic_b).setVisibility(View.GONE);
        }

        ImageView logoView = view.findViewById(com.galdalia.security.R.id.setup_finish_logo_iv);
        logoView.setImageResource(com.galdalia.security.R.drawable.ic_logo);
        Typeface typefaceMedium = Typeface.createFromAsset(getContext().getAssets(), DeviceUtils.getFontAssetPath(getContext(), "AvenirLTStd-Medium"));
        Button okButton = view.findViewById(com.galdalia.security.R.id.setup_finish_b);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSetupFinish();
                }
            }
        });

        TextView deviceReadyText = view.findViewById(com.galdalia.security.R.id.setup_finish_device_ready_tv);
        CustomTypefaceSpan mediumTypeFaceSpan = new CustomTypefaceSpan("", typefaceMedium);
        // With BufferType.SPANNABLE, getText returns a Spannable, which the cast below relies on.
        deviceReadyText.setText(getContext().getResources().getString(com.galdalia.security.R.string.device_ready, getContext().getResources().getString(com.galdalia.security.R.string.well_done)), TextView.BufferType.SPANNABLE);
        Spannable span = (Spannable) deviceReadyText.getText();

        // split takes a regular expression, so any regex characters in well_done change where the
        // text is cut. For "You did it Bravo now" with well_done "Bravo", parts is ["You did it ",
        // " now"], and the span runs from 11 to 20 - 4 = 16.
        String[] parts = getContext().getResources().getString(com.galdalia.security.R.string.device_ready, getContext().getResources().getString(com.galdalia.security.R.string.well_done)).split(getContext().getResources().getString(com.galdalia.security.R.string.well_done));
        // When well_done ends the text, split drops the trailing empty part, so parts has length 1
        // and the span runs to the end. When well_done is absent, start and end both equal the
        // length, so the span is empty.
        span.setSpan(mediumTypeFaceSpan, parts[0].length(), (parts.length > 1) ? getContext().getResources().getString(com.galdalia.security.R.string.device_ready, getContext().getResources().getString(com.galdalia.security.R.string.well_done)).length() - parts[1].length() : getContext().getResources().getString(com.galdalia.security.R.string.device_ready, getContext().getResources().getString(com.galdalia.security.R.string.well_done)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return view;
    }

    @Override
    public String getFragmentTag() {
        return "SetupUserFinishFragment";
    }
}
