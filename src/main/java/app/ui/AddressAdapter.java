/*
 * Shows address strings, one text row each. It inflates the row layout only when the list has no
 * view to recycle. A holder kept in the row's tag saves the text view lookup, so later binds skip
 * findViewById. Every position is enabled and there is a single row type, so any recycled view can
 * serve any address.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galdalia.security.R;

public class AddressAdapter extends ArrayAdapter<String> {

    public AddressAdapter(Context cx, int r) {
        super(cx, r);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * A recycled view already carries its holder in its tag, and a new view gets one below. A null
     * address leaves the recycled row's old text in place.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String address = getItem(position);

        AddressViewHolder holder = null;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(this.getContext())
                            .inflate(R.layout.address_selection_list_item, null);
            convertView.setFocusable(false);
            TextView addressView =
                    (TextView) convertView.findViewById(R.id.address_selection_list_item_address);
            holder = new AddressViewHolder(addressView);
            convertView.setTag(holder);
        }

        Object tag = convertView.getTag();
        if (tag instanceof AddressViewHolder) holder = (AddressViewHolder) tag;

        if (address != null && holder != null) {
            if (holder.addressView != null) {
                holder.addressView.setText(address);
            }
        }

        return convertView;
    }

    public static class AddressViewHolder {
        public final TextView addressView;

        public AddressViewHolder(TextView addressView) {
            this.addressView = addressView;
        }
    }
}
