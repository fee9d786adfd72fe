package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollator.activity.SubAdminActivity;
import com.sollator.ui.customView.Button;
import com.sollator.ui.customView.HeavyButton;
import com.galdalia.security.R;

import app.text.TextFormatter;
import app.util.AppPreferences;

/**
 * Shown when no child is linked. It shows the account email and an add-child button, and keeps the
 * demo button hidden.
 */
public class NoChildLinkedFragment extends BaseTaggedFragment {

    public Context context;

    public static final int defaultCode = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Unlike the other fragments here, it inflates even when container is null.
        View root = inflater.inflate(R.layout.fragment_no_child_linked, container, false);

        ((TextView) root.findViewById(R.id.no_child_linked_tv)).setText(AppPreferences.getAccountEmail(context));

        TextView description2View = (TextView) root.findViewById(R.id.no_child_linked_description_2_tv);

        /* Add child button */
        HeavyButton addChildButton = (HeavyButton) root.findViewById(R.id.no_child_linked__add_child_bt);
        // The button text is "+ " followed by the localized add_child string, shown in all caps.
        addChildButton.setText(TextFormatter.newBuilder("+ ").append(getString(R.string.add_child)).toString());
        addChildButton.setAllCaps(true);
        addChildButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), SubAdminActivity.class);

                Bundle b = new Bundle();
                b.putInt("fragment_id", 14);
                i.putExtras(b);
                startActivity(i);
            }
        });

        String description2 = getResources().getString(R.string.no_child_linked_description_2);
        description2View.setText(description2);

        Button demoBtn = (Button) root.findViewById(R.id.no_child_linked_watch_demo);
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        demoBtn.setVisibility(View.INVISIBLE);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getFragmentTag() {
        return "NoChildLinkedFragment";
    }
}
