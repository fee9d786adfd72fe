package fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdalia.security.R;
import com.sollator.inappbilling.InAppBillingHelper;
import com.sollator.ui.customView.HeavyButton;

import app.fragment.BaseTaggedFragment;

/**
 * The plan screen (drawer section 5): shows whether the account's plan is paid and starts buying
 * it. The billing service answers whether it is owned.
 */
public class InAppBillingFragment extends BaseTaggedFragment {

    public static final String PLAN_PRODUCT_ID = "plan";

    public InAppBillingHelper billing = new InAppBillingHelper();
    public TextView planStatusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_in_app_billing, container, false);
        planStatusText = view.findViewById(R.id.in_app_billing_status_tv);
        HeavyButton buyButton = view.findViewById(R.id.in_app_billing_buy_b);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billing.purchase(getActivity(), PLAN_PRODUCT_ID);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        planStatusText.setText(billing.isPurchased(PLAN_PRODUCT_ID) ? R.string.plan_paid : R.string.plan_unpaid);
    }

    @Override
    public String getFragmentTag() {
        return "InAppBillingFragment";
    }
}
