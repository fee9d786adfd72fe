package app.ui;

import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galdalia.security.R;

import app.fragment.SaveBlockedDomainsTask;
import app.fragment.WebBlockFragment;
import app.util.DeviceUtils;

/**
 * Handler for domain entries submitted and onto the domain block list.
 * Validation of what was entered will be handled by this class before
 * updating the adapter and the fragment's lists.
 */
public class DomainEditorActionListener implements TextView.OnEditorActionListener {

    public final BlockWebAdapter adapter;
    public final BlockWebAdapter.BlockWebViewHolder holder;

    public DomainEditorActionListener(BlockWebAdapter adapter, BlockWebAdapter.BlockWebViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * Entry point for the handler.
     *
     * @param v TextView object that triggered the event.
     * @param actionId Action ID
     * @param event Associated event object
     * @return Returns false
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // If the key pressed is ENTER or the action is DONE
        if ( (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                || (actionId == EditorInfo.IME_ACTION_DONE) ) {
            // The text is used as typed. contains() below compares it exactly, including case and
            // spaces.
            String domain = holder.editText.getText().toString();

            // Getting the fragment object  so we can update the list of domains
            WebBlockFragment fragment = (WebBlockFragment) adapter.listener;
            if (DeviceUtils.isValidDomain(domain)) {
                // A duplicate only shows a message, and the list is left unchanged.
                if (!fragment.blockedDomains.contains(domain)) {
                    fragment.blockedDomains.add(domain);
                    // Items are rebuilt from blockedDomains before notifying, so the adapter sees
                    // the new row.
                    fragment.buildRows();
                    fragment.adapter.notifyDataSetChanged();
                    BlockWebAdapter domainAdapter = fragment.adapter;
                    // Clearing focus triggers HideKeyboardFocusListener, which hides the keyboard.
                    domainAdapter.domainInput.setText("");
                    domainAdapter.domainInput.clearFocus();
                    // The serial executor runs saves one after another in submission order.
                    new SaveBlockedDomainsTask(fragment).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                } else {
                    fragment.showErrorDialog(fragment.getString(R.string.domain_already_exists));
                }
            } else {
                fragment.showErrorDialog(fragment.getString(R.string.invalid_domain));
            }
        }
        // Returns false even when the action was handled, so the default editor action still runs.
        return false;
    }
}
