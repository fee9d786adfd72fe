package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.RecyclerView;

import com.galdalia.security.R;

import java.util.List;

import app.util.AppPreferences;
import engine.util.EnumSupport;
import views.ViewInflater;

/**
 * Adapter for block checkboxes for blocked content and URLs.
 * <p>
 * This takes a list of block web items, which represent the individual items displayed in a list.
 * Items represent are classified into 2 categories:
 * <ul>
 *     <li>Static items, which pretty much are there to act as headers and informative text</li>
 *     <li>Interactive items, which are dynamic, and are used to represent category or domain entries</li>
 * </ul>
 */
public class BlockWebAdapter extends RecyclerView.Adapter {

    // Different content views
    protected static final int BLOCK_WEB_ENABLE_KILL_SWITCH = 0;
    /**
     * getItemViewType maps BlockWebItem.type through EnumSupport.toOrdinal to these values.
     * onCreateViewHolder and BlockWebViewHolder choose layouts and child views by them. A value
     * matching none gives a null view, which RecyclerView.ViewHolder rejects.
     */
    protected static final int BLOCK_WEB_HEADER = 1;
    /**
     * BlockWebSwitchListener uses this value for category switches, and it treats 2 as domain
     * removal.
     */
    protected static final int BLOCK_WEB_SIMPLE_SWITCH = 3;
    protected static final int BLOCK_WEB_SIMPLE_SWITCH_DOMAIN = 2;
    protected static final int BLOCK_WEB_EDIT_TEXT = 4;
    protected static final int BLOCK_WEB_SIMPLE_TEXT = 5;

    /** List of entries displayed on the content view */
    public List<BlockWebItem> items;
    /** By-pass status flag */
    public boolean enabled = false;
    // Controller for the view
    public BlockWebListener listener;
    /** The context to resolve strings and drawables */
    public Context context;
    /** Domain input view component */
    public EditText domainInput;

    /**
     * Listener interface for user interactions with this view.
     */
    public interface BlockWebListener {

    };

    /**
     * View holder class for individual entries in the content list.
     */
    public class BlockWebViewHolder extends RecyclerView.ViewHolder {

        public TextView descriptionView;
        public TextView headerView;
        public EditText editText;
        public Button button;
        public SwitchCompat switchView;
        public LinearLayout layoutView;
        public Space spaceView;
        /**
         * Stays -1 only if the constructor is bypassed. Child view fields for other types stay
         * null.
         */
        public int viewType = -1;

        public BlockWebViewHolder(View viewHolder, final int viewType) {
            super(viewHolder);
            this.viewType = viewType;

            if (viewType == BLOCK_WEB_ENABLE_KILL_SWITCH) {
                descriptionView = (TextView) viewHolder.findViewById(R.id.block_web_adapter_enable_wb_item_desc_info_tv);
                switchView = (SwitchCompat) viewHolder.findViewById(R.id.block_web_adapter_enable_wb_item_sw);
            } else if (viewType == BLOCK_WEB_HEADER) {
                headerView = (TextView) viewHolder.findViewById(R.id.block_web_adapter_header_item_desc_tv);
                spaceView = (Space) viewHolder.findViewById(R.id.block_web_adapter_header_item_space);
            } else if (viewType == BLOCK_WEB_EDIT_TEXT) {
                // Handle input field for entering new domains
                editText = (EditText) viewHolder.findViewById(R.id.block_web_adapter_edit_text_item_et);
                // Brought out here to hide the keyboard
                domainInput = editText;
                button = (Button) viewHolder.findViewById(R.id.block_web_adapter_edit_text_item_bt);
            } else if ((viewType == BLOCK_WEB_SIMPLE_SWITCH) || (viewType == BLOCK_WEB_SIMPLE_SWITCH_DOMAIN)) {
                // Category block checkboxes
                descriptionView = (TextView) viewHolder.findViewById(R.id.block_web_adapter_simple_switch_item_desc_tv);
                switchView = (SwitchCompat) viewHolder.findViewById(R.id.block_web_adapter_simple_switch_item_switch);
                layoutView = (LinearLayout) viewHolder.findViewById(R.id.block_web_adapter_simple_switch_item_parent_layout);
            } else if (viewType == BLOCK_WEB_SIMPLE_TEXT) {
                descriptionView = (TextView) viewHolder.findViewById(R.id.block_web_adapter_simple_text_view_item_tv);
            }
        }
    }

    /**
     * Constructor taking the following parameters:
     *
     * @param context Context
     * @param domains entries to display
     * @param listener Listener for user interactions
     */
    public BlockWebAdapter(Context context, List<BlockWebItem> domains,
                           BlockWebListener listener) {
        // The list is held by reference, not copied. Callers change it and then call
        // notifyDataSetChanged.
        this.items = domains;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // When disabled, only item 0 is shown. For example, 10 items give 1 row, and an empty list
        // gives 0.
        if (!enabled) {
            return (items.size() > 0) ? 1 : 0;
        } else {
            return items.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final BlockWebViewHolder holder = (BlockWebViewHolder) viewHolder;
        final BlockWebItem item = items.get(position);

        // Item types: 1 kill switch, 2 header, 3 and 4 switches, 5 edit text, 6 simple text
        switch (item.type) {
            case 1: {

                // The switch is on only while blocking is enabled and web filtering
                // is not disabled in the preferences
                boolean checked = enabled && !AppPreferences.getOrderLimits(context).webFilterDisabled;
                holder.switchView.setChecked(checked);

                if (checked) {
                    holder.descriptionView.setText(R.string.selected_domains_and_categories_blocked);
                } else {
                    holder.descriptionView.setText(R.string.all_webs_accessible);
                }

                // A new listener is attached on every bind.
                holder.switchView.setOnCheckedChangeListener(new LockSwitchListener(
                        BlockWebAdapter.this, holder));

            }
            break;

            case 6: {
                holder.descriptionView.setText(item.text);
            }
            break;

            case 3:
            case 4: {
                // Category block checkboxes
                holder.descriptionView.setText(item.text);
                // setChecked runs while the previous bind's listener is still attached.
                // BlockWebSwitchListener ignores it because the switch is not pressed.
                holder.switchView.setChecked(item.checked);
                // The background is set in both branches because holders are reused.
                if (item.checked) {
                    holder.layoutView.setBackgroundResource(R.color.warningLight);
                } else {
                    holder.layoutView.setBackgroundResource(android.R.color.white);
                }

                holder.switchView.setOnCheckedChangeListener(new BlockWebSwitchListener(
                        BlockWebAdapter.this, holder));
            }
            break;

            // The same holder backs domainInput, which HideKeyboardFocusListener reads.
            case 5: {
                // Handle entering of new domains
                holder.editText.setOnFocusChangeListener(new HideKeyboardFocusListener(
                        BlockWebAdapter.this));
                holder.editText.setOnEditorActionListener(new DomainEditorActionListener(
                        BlockWebAdapter.this, holder));
                // Pressing the button adds the entered domain as well
                holder.button.setOnClickListener(new AddDomainClickListener(
                        BlockWebAdapter.this, holder));
            }
            break;

            case 2: {
                holder.headerView.setText(item.text);
                // Provide extra space for this header
                if ((items.size() - 1) == position) {
                    holder.spaceView.setVisibility(View.VISIBLE);
                } else {
                    holder.spaceView.setVisibility(View.GONE);
                }
            }
            break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return EnumSupport.toOrdinal(items.get(position).type);
    }

    /**
     * An unknown viewType leaves view null, and the holder constructor then throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = null;

        if (viewType == BLOCK_WEB_ENABLE_KILL_SWITCH) {
            view = ViewInflater
                    .inflate(viewGroup, R.layout.block_web_adapter_enable_wb_item,
                            viewGroup, false);
        } else if (viewType == BLOCK_WEB_HEADER) {
            view = ViewInflater
                    .inflate(viewGroup, R.layout.block_web_adapter_header_item,
                            viewGroup, false);
        } else if (viewType == BLOCK_WEB_EDIT_TEXT) {
            view = ViewInflater
                    .inflate(viewGroup, R.layout.block_web_adapter_edit_text_item,
                            viewGroup, false);
        } else if ((viewType == BLOCK_WEB_SIMPLE_SWITCH) || (viewType == BLOCK_WEB_SIMPLE_SWITCH_DOMAIN)) {
            view = ViewInflater
                    .inflate(viewGroup, R.layout.block_web_adapter_simple_switch_item,
                            viewGroup, false);
        } else if (viewType == BLOCK_WEB_SIMPLE_TEXT) {
            view = ViewInflater
                    .inflate(viewGroup, R.layout.block_web_adapter_simple_text_view_item,
                            viewGroup, false);
        }

        final BlockWebViewHolder viewHolder = new BlockWebViewHolder(view, viewType);

        return viewHolder;
    }
}
