package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppPreferences;

/**
 * Shows one device's usage in child_phone_usage_content_fl, one child fragment per tab.
 * selectedTab is 1 for apps, 2 for call log and 3 for web activity.
 */
public class ChildPhoneUsageFragment extends BaseTaggedFragment {
    public static int instanceCount;
    public long deviceId = 0;
    public int selectedTab = 1;
    public LinearLayout appsLayout, callLogLayout, webLayout;

    /**
     * Any value other than 1, 2 or 3 shows no fragment but is still stored in selectedTab. Each
     * branch looks up its fragment by tag and builds a new one only when none is found.
     */
    public final void showTab(int tabSelected) {
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        if (tabSelected == 1) {
            Fragment fragment = (ChildAppUseFragment) fm.findFragmentByTag("ChildAppUseFragmentTag");
            if (fragment == null) {
                fragment = new ChildAppUseFragment();
                Bundle bundle = new Bundle();
                // The device id goes in only when the fragment is created, so a fragment found
                // under the tag keeps the id it was built with.
                bundle.putLong("extra_device_id", deviceId);
                fragment.setArguments(bundle);
            }

            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            // The same tag string is used for the lookup above and for this replace. If the two
            // stop matching, the lookup always misses and a fresh fragment is built on every
            // switch.
            transaction.replace(com.galdalia.security.R.id.child_phone_usage_content_fl, fragment, "ChildAppUseFragmentTag");
            transaction.addToBackStack("ChildAppUseFragmentTag");
            transaction.commit();
        } else if (tabSelected == 2) {
            Fragment fragment = (ChildCallLogFragment) fm.findFragmentByTag("ChildCallLogFragmentTag");
            if (fragment == null) {
                fragment = new ChildCallLogFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("extra_device_id", deviceId);
                fragment.setArguments(bundle);
            }

            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(com.galdalia.security.R.id.child_phone_usage_content_fl, fragment, "ChildCallLogFragmentTag");
            transaction.addToBackStack("ChildCallLogFragmentTag");
            transaction.commit();
        } else if (tabSelected == 3) {
            Fragment fragment = (ChildWebActivityFragment) fm.findFragmentByTag("ChildWebActivityFragmentTag");
            if (fragment == null) {
                fragment = new ChildWebActivityFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("extra_device_id", deviceId);
                fragment.setArguments(bundle);
            }

            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(com.galdalia.security.R.id.child_phone_usage_content_fl, fragment, "ChildWebActivityFragmentTag");
            transaction.addToBackStack("ChildWebActivityFragmentTag");
            transaction.commit();
        }
        selectedTab = tabSelected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagTracking = false;
        if (getArguments() != null)
            deviceId = getArguments().getLong("extra_device_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.galdalia.security.R.layout.fragment_child_phone_usage, container, false);
        appsLayout = view.findViewById(com.galdalia.security.R.id.child_phone_usage_application_ll);
        callLogLayout =  view.findViewById(com.galdalia.security.R.id.child_phone_usage_calllog_ll);
        webLayout = view.findViewById(com.galdalia.security.R.id.child_phone_usage_webuse_ll);

        TextView appText = view.findViewById(com.galdalia.security.R.id.child_phone_usage_apps_tv);
        TextView callText = view.findViewById(com.galdalia.security.R.id.child_phone_usage_calls_tv);
        TextView webText = view.findViewById(com.galdalia.security.R.id.child_phone_usage_web_tv);
        appText.setTextColor(getResources().getColorStateList(com.galdalia.security.R.color.bottom_tab_color));
        callText.setTextColor(getResources().getColorStateList(com.galdalia.security.R.color.bottom_tab_color));
        webText.setTextColor(getResources().getColorStateList(com.galdalia.security.R.color.bottom_tab_color));

        ImageView appIcon = view.findViewById(com.galdalia.security.R.id.child_phone_usage_apps_iv);
        ImageView callIcon = view.findViewById(com.galdalia.security.R.id.child_phone_usage_calls_iv);
        ImageView webIcon = view.findViewById(com.galdalia.security.R.id.child_phone_usage_web_iv);

        appsLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The apps tab opens only when appUsageLimit is positive. Otherwise the limits are
                // read again, the result is dropped, and the screen stays as it is.
                if (AppPreferences.getOrderLimits(getContext()).appUsageLimit > 0) {
                    webLayout.setSelected(false);
                    callLogLayout.setSelected(false);
                    appsLayout.setSelected(true);
                    showTab(1);
                } else {
                    AppPreferences.getOrderLimits(getContext());
                }
            }

        });
        // The call log tab is hidden and has no click listener. Tab 2 can still become the
        // starting tab through the fallback below.
        callLogLayout.setVisibility(View.GONE);
        webLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPreferences.getOrderLimits(getContext()).webActivityLimit > 0) {
                    webLayout.setSelected(true);
                    callLogLayout.setSelected(false);
                    appsLayout.setSelected(false);

                    showTab(3);
                } else {
                    AppPreferences.getOrderLimits(getContext());
                }
            }
        });

        // These are the same limit fields the click handlers compare with zero.
        int appUsageDenyLimit = AppPreferences.getOrderLimits(getContext()).appUsageLimit;
        int callLogDenyLimit = AppPreferences.getOrderLimits(getContext()).callLogLimit;

        // Without app usage, start on the call log or the web activity tab
        if (appUsageDenyLimit == 0) {
            // The fallback runs only when appUsageLimit is exactly 0. If it is negative,
            // selectedTab keeps its current value.
            if (callLogDenyLimit == 0) {
                selectedTab = 3;
            } else {
                selectedTab = 2;
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This runs after onCreateView, so selectedTab already holds the starting tab chosen
        // there. showTab does not set the selected state of the tab layouts, so it is set here to
        // match.
        showTab(selectedTab);
        switch (selectedTab) {
            case 1:
                appsLayout.setSelected(true);
                break;
            case 2:
                callLogLayout.setSelected(true);
                break;
            case 3:
                webLayout.setSelected(true);
                break;
        }
    }


    @Override
    public String getFragmentTag() {
        return "ChildPhoneUsageFragment";
    }
}
