package app.ui;

import android.os.AsyncTask;
import android.view.View;

import com.galdalia.security.R;

import app.fragment.WebBlockFragment;
import app.fragment.WebDomainsBlockedTask;
import app.util.DeviceUtils;

/**
 * Handler for domain entries submitted and displayed on the block list.
 * Validation of what was entered will be handled by this class before
 * updating the adapter and the fragment's lists.
 */
public class AddDomainClickListener implements View.OnClickListener {

    public final BlockWebAdapter adapter;
    public final BlockWebAdapter.BlockWebViewHolder holder;

    public AddDomainClickListener(BlockWebAdapter adapter, BlockWebAdapter.BlockWebViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Entry point for the handler.
     */
    @Override
    public void onClick(View v) {
        // Lowercases the text and removes all whitespace. For example, " Example .COM" becomes
        // "example.com".
        String domain = holder.editText.getText().toString().toLowerCase().
                replaceAll("\\s+", "");

        // The normalized text is written back so the field shows exactly what was validated.
        adapter.domainInput.setText(domain);

        // Getting the fragment object  so we can update the list of domains
        WebBlockFragment fragment = (WebBlockFragment) adapter.listener;
        if (DeviceUtils.isValidDomain(domain)) {
            // A duplicate only shows a message, and the list is left unchanged.
            if (!fragment.blockedDomains.contains(domain)) {
                fragment.blockedDomains.add(domain);
                fragment.buildRows();
                fragment.adapter.notifyDataSetChanged();
                // The task is queued on the serial executor, so it runs after earlier serial
                // tasks.
                new WebDomainsBlockedTask(fragment).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                BlockWebAdapter domainAdapter = fragment.adapter;
                // Clearing focus triggers HideKeyboardFocusListener, which hides the keyboard.
                domainAdapter.domainInput.setText("");
                domainAdapter.domainInput.clearFocus();
            } else {
                fragment.showErrorDialog(fragment.getString(R.string.domain_already_exists));
            }
        } else {
            fragment.showErrorDialog(fragment.getString(R.string.invalid_domain));
        }
    }
}
