/*
 * Shows the admin screen of rule tabs for one child device and swaps the matching rule screen into
 * the child_device_rules_content_fl frame when a tab is tapped. onCreate reads the device id,
 * onCreateView binds the tab views and click listeners, and onViewCreated reopens the option
 * stored in currentTab. Each click goes through highlightTab for the selected state and
 * showRuleFragment for the content. showRuleFragment reuses a rule fragment found by tag or builds
 * one carrying the same "extra_device_id", then records the option in currentTab. The contacts tab
 * is hidden, but showRuleFragment still handles option 5.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.sollator.activity.AdminActivity;
import com.galdalia.security.R;
import app.util.AppPreferences;
import engine.util.EnumSupport;

public class ChildDeviceRulesFragment extends BaseTaggedFragment {

    public LinearLayout applicationLayout , lockDeviceLayout , webUseLayout , wipeLayout , contactsLayout;

    public TextView applicationsLabel , lockLabel , webLabel , wipeLabel , contactsLabel;

    public ImageView contactsIcon;

    /**
     * Stays 0 when no arguments were supplied, and is handed unchanged to every rule fragment that
     * showRuleFragment creates.
     */
    public long deviceId = 0 ;

    // 1: applications, 2: lock device, 3: web use, 4: wipe device, 5: contacts
    public int currentTab = 1 ;


    public ChildDeviceRulesFragment(){
        AdminActivity adminActivity = (AdminActivity) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an AdminActivity host gets clear() called on it, before this screen's views are
        // built; any other context skips the call.
        if(context instanceof AdminActivity){
            ((AdminActivity)context).clear();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Switches off the tagTracking flag inherited from BaseTaggedFragment, for this fragment
        // only.
        tagTracking = false;
        Bundle bundle = getArguments();
        // Arguments are optional; without them deviceId keeps its default of 0.
        if(bundle != null){
            deviceId = bundle.getLong("extra_device_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_child_device_rules, container, false);

        applicationLayout = view.findViewById(R.id.child_device_rules_application_ll);
        lockDeviceLayout = view.findViewById(R.id.child_device_rules_lock_device_ll);
        webUseLayout = view.findViewById(R.id.child_device_rules_webuse_ll);
        wipeLayout = view.findViewById(R.id.child_device_rules_wipe_ll);
        contactsLayout = view.findViewById(R.id.child_device_rules_contacts_ll);

        applicationsLabel = view.findViewById(R.id.child_device_rules_apps_label_tv);
        lockLabel = view.findViewById(R.id.child_device_rules_lock_label_tv);
        webLabel = view.findViewById(R.id.child_device_rules_web_label_tv);
        wipeLabel = view.findViewById(R.id.child_device_rules_wipe_label_tv);
        contactsLabel = view.findViewById(R.id.child_device_rules_contact_label_tv);


        ImageView applicationsIcon = (ImageView) view.findViewById(R.id.child_device_rules_apps_iv);
        ImageView lockIcon = (ImageView) view.findViewById(R.id.child_device_rules_lock_iv);
        ImageView webIcon = (ImageView) view.findViewById(R.id.child_device_rules_web_iv);
        ImageView wipeIcon = (ImageView) view.findViewById(R.id.child_device_rules_wipe_iv);
        contactsIcon = (ImageView) view.findViewById(R.id.child_device_rules_contact_iv);

        // A color state list, not a fixed color, lets each label's color follow the view state
        // that highlightTab toggles through setSelected.
        applicationsLabel.setTextColor(getResources().getColorStateList(R.color.bottom_tab_color));
        lockLabel.setTextColor(getResources().getColorStateList(R.color.bottom_tab_color));
        webLabel.setTextColor(getResources().getColorStateList(R.color.bottom_tab_color));
        wipeLabel.setTextColor(getResources().getColorStateList(R.color.bottom_tab_color));
        contactsLabel.setTextColor(getResources().getColorStateList(R.color.bottom_tab_color));

        applicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The applications tab opens only when the count from
                // AppPreferences.getOrderLimits is above zero; otherwise the tab selection and the
                // shown content stay as they were.
                if(AppPreferences.getOrderLimits(getContext()).count>0){
                    highlightTab(ChildDeviceRulesFragment.this, 1);
                    showRuleFragment(1);
                }else{
                    AppPreferences.getOrderLimits(getContext());

                }
            }
        });

        lockDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lock device, web use and wipe have no precondition; each listener highlights its
                // tab first and then swaps in the content.
                highlightTab(ChildDeviceRulesFragment.this, 2);
                showRuleFragment(2);
            }
        });

        webUseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(ChildDeviceRulesFragment.this, 3);
                showRuleFragment(3);
            }
        });

        wipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                highlightTab(ChildDeviceRulesFragment.this, 4);
                showRuleFragment(4);
            }
        });

        // The contacts rule is hidden
        contactsLayout.setVisibility(View.GONE);
        contactsLabel.setVisibility(View.GONE);
        contactsIcon.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // currentTab is 1 on first creation and keeps the last option shown, so a view rebuilt
        // while this instance lives reopens the same rule screen. The call also pushes a new
        // back-stack entry.
        showRuleFragment(currentTab);
        // A freshly inflated view has no layout selected, so marking only the current one is
        // enough; a currentTab outside 1 to 5 selects nothing.
        switch (currentTab) {
            case 1:
                applicationLayout.setSelected(true);
                break;
            case 2:
                lockDeviceLayout.setSelected(true);
                break;
            case 3:
                webUseLayout.setSelected(true);
                break;
            case 4:
                wipeLayout.setSelected(true);
                break;
            case 5:
                contactsLayout.setSelected(true);
                break;
        }
    }

    public final void showRuleFragment(int ruleOption){

        // Uses the manager that hosts this fragment, not its child manager, so the rule fragments
        // share this fragment's back stack.
        FragmentManager fm = getFragmentManager();
        switch (ruleOption){
            case 2:
                // A fragment found by tag keeps the arguments it was created with; only a newly
                // built one gets the current deviceId.
                LockDeviceFragment lockDeviceFragment = (LockDeviceFragment)fm.findFragmentByTag("LockDeviceFragment");
                if(lockDeviceFragment == null){
                    lockDeviceFragment = new LockDeviceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("extra_device_id",deviceId);
                    lockDeviceFragment.setArguments(bundle);
                }
                // replace plus addToBackStack records one entry per call, so Back returns to the
                // previously shown rule screen. For example, tapping lock, then wipe, then
                // pressing Back shows LockDeviceFragment again.
                fm.beginTransaction()
                        .replace(R.id.child_device_rules_content_fl, lockDeviceFragment, "LockDeviceFragment")
                        .addToBackStack("LockDeviceFragment")
                        .commit();
                break;
            case 3:
                WebBlockFragment webBlockFragment = (WebBlockFragment)fm.findFragmentByTag("WebBlockFragment");
                if(webBlockFragment == null){
                    webBlockFragment = new WebBlockFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("extra_device_id",deviceId);
                    webBlockFragment.setArguments(bundle);
                }
                // The lookup tag is "WebBlockFragment", while the back-stack entry is named
                // "ChildWebActivityFragmentTag", the same name that option 5 uses.
                fm.beginTransaction()
                        .replace(R.id.child_device_rules_content_fl, webBlockFragment, "WebBlockFragment")
                        .addToBackStack("ChildWebActivityFragmentTag")
                        .commit();

                break;
            case 1:
                // This lookup tag must match the tag passed to replace below, or a new list
                // fragment is built on every tap.
                ChildAppListFragment applicationListFragment = (ChildAppListFragment)fm.findFragmentByTag("ApplicationListFragmentTag");
                if(applicationListFragment == null){
                    applicationListFragment = new ChildAppListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("extra_device_id",deviceId);
                    applicationListFragment.setArguments(bundle);
                }
                fm.beginTransaction()
                        .replace(R.id.child_device_rules_content_fl, applicationListFragment, "ApplicationListFragmentTag")
                        .addToBackStack("ChildAppUseFragmentTag")
                        .commit();
                break;
            case 4:
                WipeDeviceFragment wipeDeviceFragment = (WipeDeviceFragment)fm.findFragmentByTag("WipeDeviceFragment");
                if(wipeDeviceFragment == null){
                    wipeDeviceFragment = new WipeDeviceFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("extra_device_id",deviceId);
                    wipeDeviceFragment.setArguments(bundle);
                }
                fm.beginTransaction()
                        .replace(R.id.child_device_rules_content_fl, wipeDeviceFragment, "WipeDeviceFragment")
                        .addToBackStack("WipeDeviceFragment")
                        .commit();
                break;
            case 5:
                ChildContactFragment childContactFragment = (ChildContactFragment)fm.findFragmentByTag("ChildContactFragmentTag");
                if(childContactFragment == null){
                    childContactFragment = new ChildContactFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("extra_device_id",deviceId);
                    childContactFragment.setArguments(bundle);
                }
                fm.beginTransaction()
                        .replace(R.id.child_device_rules_content_fl, childContactFragment, "ChildContactFragmentTag")
                        .addToBackStack("ChildWebActivityFragmentTag")
                        .commit();
                break;
        }
        // Stored for any ruleOption, including values the switch ignores. For example,
        // showRuleFragment(4) shows WipeDeviceFragment and sets currentTab to 4, so a rebuilt view
        // selects wipeLayout.
        currentTab = ruleOption;
    }


    // Selects exactly the tab of the given category and deselects the others
    public static void highlightTab(ChildDeviceRulesFragment fragment, int ruleCategory){
        // Switches on the value EnumSupport.toOrdinal returns for the category: 0 selects
        // applications, 1 lock device, 2 web use, 3 wipe and 4 contacts, and any other value
        // leaves every layout as it was.
        switch (EnumSupport.toOrdinal(ruleCategory)) {
            case 0:
                fragment.applicationLayout.setSelected(true);
                fragment.lockDeviceLayout.setSelected(false);
                fragment.webUseLayout.setSelected(false);
                fragment.wipeLayout.setSelected(false);
                fragment.contactsLayout.setSelected(false);
                break;
            case 1:
                fragment.applicationLayout.setSelected(false);
                fragment.lockDeviceLayout.setSelected(true);
                fragment.webUseLayout.setSelected(false);
                fragment.wipeLayout.setSelected(false);
                fragment.contactsLayout.setSelected(false);
                break;
            case 2:
                fragment.applicationLayout.setSelected(false);
                fragment.lockDeviceLayout.setSelected(false);
                fragment.webUseLayout.setSelected(true);
                fragment.wipeLayout.setSelected(false);
                fragment.contactsLayout.setSelected(false);
                break;
            case 3:
                fragment.applicationLayout.setSelected(false);
                fragment.lockDeviceLayout.setSelected(false);
                fragment.webUseLayout.setSelected(false);
                fragment.wipeLayout.setSelected(true);
                fragment.contactsLayout.setSelected(false);
                break;
            case 4:
                fragment.applicationLayout.setSelected(false);
                fragment.lockDeviceLayout.setSelected(false);
                fragment.webUseLayout.setSelected(false);
                fragment.wipeLayout.setSelected(false);
                fragment.contactsLayout.setSelected(true);
                break;
        }
    }


    @Override
    public String getFragmentTag() {
        // A fixed string, not taken from the class name the way AppUsageCacheFragment builds its
        // CLASS_NAME.
        return "ChildDeviceRulesFragment";
    }

}
