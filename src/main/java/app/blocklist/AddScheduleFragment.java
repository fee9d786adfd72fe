/*
 * Shows a fixed list of schedule choices and reports the user's picks to the attached activity.
 * onAttach stores the activity as the listener, and onCreateView builds five rows and wires them
 * into a vertical RecyclerView. The adapter calls back into onItemClick and onItemRemove with row
 * positions, which are used as indexes into the same items list.
 */
package app.blocklist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragment.BaseTaggedFragment;
import app.ui.ScheduleListAdapter;

import com.galdalia.security.R;

import java.util.ArrayList;
import java.util.List;

public class AddScheduleFragment extends BaseTaggedFragment implements ScheduleListAdapter.ScheduleItemListener {

    public static final int INITIAL_INDEX = 0;
    public List<ScheduleListAdapter.ScheduleItem> items;
    public ScheduleListAdapter adapter;
    public RecyclerView recyclerView;
    public ScheduleListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement ScheduleListener; otherwise the cast fails and is
            // rethrown with a message, so attaching to any other activity stops at once.
            this.listener = (ScheduleListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement IOnEditScheduleListener");
        }
    }

    @Override
    public String getFragmentTag() {
        return "AddScheduleFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_schedule, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_add_schedule_rv);

        // Row type drives click handling. The description row (type 2) has no id and no icon, the
        // presets (type 3) carry ids 1 to 3 and an icon, and the manual row (type 4) has id 4 and
        // no icon.
        items = new ArrayList<>();
        String initialItemDescription = getResources().getString(R.string.add_schedule_description);
        items.add(new ScheduleListAdapter.ScheduleItem(null, initialItemDescription, null, 2, null));
        items.add(new ScheduleListAdapter.ScheduleItem(1L, getResources().getString(R.string.bed_time), null, 3, R.drawable.sleep));
        items.add(new ScheduleListAdapter.ScheduleItem(2L, getResources().getString(R.string.dinner_time), null, 3, R.drawable.eat));
        items.add(new ScheduleListAdapter.ScheduleItem(3L, getResources().getString(R.string.college), null, 3, R.drawable.study));
        items.add(new ScheduleListAdapter.ScheduleItem(4L, getResources().getString(R.string.create_schedule_manually), null, 4, null));
        adapter = new ScheduleListAdapter(getContext(), items, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), getResources().getColor(R.color.listDivider), getResources().getDimension(R.dimen.divider));
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(dividerItemDecoration);

        return view;
    }

    @Override
    public void onItemClick(int position) {
        ScheduleListAdapter.ScheduleItem item = items.get(position);
        // Only the manual-entry row finishes editing; clicks on the description or preset rows do
        // nothing here.
        if (item.type == 4) {
            listener.onEditFinished();
        }
    }

    @Override
    public void onItemRemove(int position) {
        Long scheduleId = items.get(position).itemId;
        // Any row with an id, the manual row (id 4) included, is forwarded as a selected schedule;
        // the id-less description row is ignored.
        if (scheduleId != null) {
            listener.onScheduleSelected(scheduleId);
        }
    }
}
