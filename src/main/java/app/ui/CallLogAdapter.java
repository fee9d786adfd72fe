/*
 * Renders call log rows in a ListView from CallLogEntry objects. getView reuses a recycled row
 * when one is passed in; otherwise it inflates call_log_list_item and tags it with a
 * CallLogViewHolder that caches its child views. Each bind maps the entry's call type to a label,
 * a text color and an icon. It also picks the contact name, the raw number or an unknown-number
 * string for the first line. Rows are display-only, since none is enabled for clicks.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalia.security.R;

import java.util.List;

import androidx.core.content.res.ResourcesCompat;

/**
 * ListView adapter for displaying CallLog information.
 */
public class CallLogAdapter extends ArrayAdapter<CallLogEntry> {

    /**
     * Used to resolve strings, colors and drawables in getView; the constructor sets it once.
     */
    public Context context;

    /**
     * Cached child views of one row, stored as the row's tag so a recycled row skips the
     * findViewById lookups. Any field may be null if the layout lacks that id, and getView checks
     * each one before use.
     */
    public static class CallLogViewHolder {
        public final TextView numberView;
        public final TextView durationView;
        public final TextView startTimeView;
        public final TextView typeView;
        public final ImageView iconView;
        public final ColorStateList typeDefaultColors;

        public CallLogViewHolder(TextView numberView, TextView durationView,
                                 TextView startTimeView, TextView typeView, ImageView iconView) {
            this.numberView = numberView;
            this.durationView = durationView;
            this.startTimeView = startTimeView;
            this.typeView = typeView;
            this.iconView = iconView;
            // Captured once from the freshly inflated view, before getView recolors it. This lets
            // a recycled row that was painted red, blue or green go back to its layout color for
            // call types that have no color of their own.
            this.typeDefaultColors = typeView != null ? typeView.getTextColors() : null;
        }
    }



    public CallLogAdapter(Context context, int resource, List<CallLogEntry> objects) {
        super(context, resource, objects);

        this.context = context;
    }

    /**
     * Returning false for every position makes all rows non-selectable and non-clickable in the
     * ListView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Display the appropriate data for the row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CallLogEntry rowData = getItem(position);

        String dialogType = "";

        // Only a fresh row needs inflating and a holder; a recycled convertView already carries
        // its holder as its tag.
        if(view == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            view = vi.inflate(R.layout.call_log_list_item, null);

            TextView numberView = (TextView) view.findViewById(R.id.call_log_list_item_number_tv);
            TextView durationView = (TextView) view.findViewById(R.id.call_log_list_item_duration_tv);
            TextView typeView = (TextView) view.findViewById(R.id.call_log_list_item_type_tv);
            TextView startTimeView = (TextView) view.findViewById(R.id.call_log_list_item_start_time_tv);
            ImageView iconView = (ImageView) view.findViewById(R.id.call_log_list_item_icon);

            view.setTag(new CallLogViewHolder(numberView, durationView, startTimeView, typeView, iconView));
        }

        CallLogViewHolder viewHolder = null;

        // A tag of any other type leaves viewHolder null, and the row is then returned without any
        // binding.
        Object tag = view.getTag();
        if(tag instanceof CallLogViewHolder) {
            viewHolder = (CallLogViewHolder) tag;
        }

        if(rowData != null && viewHolder != null) {
            // The three flags are reset for each row and drive the duration text and the type
            // color below.
            boolean missedCall = false;
            boolean incomingCall = false;
            boolean outgoingCall = false;

            // Call types by ordinal: 0 incoming, 1 outgoing, 2 missed, 3 voice
            switch (rowData.callType.ordinal()) {
                case 0:
                    missedCall = false;
                    outgoingCall = false;
                    incomingCall = true;
                    dialogType =  context.getResources().getString(R.string.in_call);
                    break;
                case 2:
                    missedCall = true;
                    outgoingCall = false;
                    incomingCall = false;
                    dialogType =  context.getResources().getString(R.string.missed_call);
                    break;
                case 1:
                    missedCall = false;
                    incomingCall = false;
                    outgoingCall = true;
                    dialogType =  context.getResources().getString(R.string.out_call);
                    break;
                // No flag is set for this type, so the type view gets its layout default text color
                // below.
                case 3:
                    missedCall = false;
                    outgoingCall = false;
                    incomingCall = false;
                    dialogType =  context.getResources().getString(R.string.in_voice);
                    break;
                default:
                    missedCall = false;
                    outgoingCall = false;
                    incomingCall = false;
                    dialogType = "";
                    break;
            }

            if (viewHolder.numberView != null) {
                if (rowData.name != null) {//check to see if contact exists
                    viewHolder.numberView.setText(rowData.name);
                } else {
                    // Starts at 1 so that a number Long.valueOf cannot parse, such as "+1 555",
                    // still passes the positive check and is judged only by the emptiness and
                    // digit tests.
                    Long numberTest = new Long(1);
                    try {
                        numberTest = Long.valueOf(rowData.number);
                    } catch (IllegalArgumentException e) {
                    }
                    // The number is shown only when it is non-empty, has at least one digit and
                    // does not parse to zero or less. For example, "0" and "-1" parse to values
                    // not above zero and fall back to the unknown-number string.
                    if (!rowData.number.isEmpty() && rowData.number.matches(".*\\d.*") && numberTest > 0) {
                        viewHolder.numberView.setText(rowData.number);
                    } else {
                        viewHolder.numberView.setText(context.getResources().getString(R.string.unknown_number));
                    }
                }
            }


            if(viewHolder.durationView != null) {
                // Missed calls show the missed string instead of the entry's duration.
                if(missedCall) {
                    viewHolder.durationView.setText("" + context.getResources().getString(R.string.missed));
                } else {
                    viewHolder.durationView.setText(rowData.duration);
                }
            }

            if(viewHolder.startTimeView != null) {
                viewHolder.startTimeView.setText(rowData.startTime);
            }

            if(viewHolder.typeView != null) {
                viewHolder.typeView.setText(dialogType);

                // The text color follows the flags set by the switch. Type 3 and unknown types
                // fall through to the captured default colors, which is needed because rows are
                // recycled.
                if(missedCall) {
                    viewHolder.typeView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.red_call, null));
                } else if(incomingCall) {
                    viewHolder.typeView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.blue_call, null));
                } else if(outgoingCall) {
                    viewHolder.typeView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.green_call, null));
                } else if(viewHolder.typeDefaultColors != null) {
                    viewHolder.typeView.setTextColor(viewHolder.typeDefaultColors);
                }
            }

            // The icon is picked again from the call type ordinal. Type 3 uses the same drawable
            // as a missed call, and unknown types leave icon null.
            if(viewHolder.iconView != null) {
                Drawable icon = null;
                switch (rowData.callType.ordinal()) {
                    case 0:
                        icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_in_call, null);
                        break;
                    case 2:
                        icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_missed_call, null);
                        break;
                    case 1:
                        icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_out_call, null);
                        break;
                    case 3:
                        icon = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_missed_call, null);
                        break;
                    default:
                        break;
                }
                // Setting a null drawable clears any icon left over from the row's previous use.
                viewHolder.iconView.setImageDrawable(icon);
            }
        }

        return view;
    }
}
