package app.blocklist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.Profile;
import app.db.DataStore;
import app.fragment.BaseTaggedFragment;
import app.ui.ScheduleListAdapter;

import com.galdalia.security.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored block schedules to manage them: a tap on one opens it for editing, the last row
 * adds a new one.
 */
public class SchedulesListFragment extends BaseTaggedFragment implements ScheduleListAdapter.ScheduleItemListener {

    public List<ScheduleListAdapter.ScheduleItem> items;
    public ScheduleListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ScheduleListener) context;
    }

    @Override
    public String getFragmentTag() {
        return "SchedulesListFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedules_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.fragment_schedules_list_rv);

        // Type 2 is the explanation, type 1 a stored schedule, type 4 the add row.
        items = new ArrayList<>();
        items.add(new ScheduleListAdapter.ScheduleItem(null, getString(R.string.manage_schedules_description), null, 2, null));
        for (Profile schedule : DataStore.listBlockSchedules(requireContext())) {
            items.add(new ScheduleListAdapter.ScheduleItem(schedule.id, schedule.name,
                    com.google.firebase.messaging.AppHelpers.scheduleSummary(requireContext(), schedule), 1, null));
        }
        items.add(new ScheduleListAdapter.ScheduleItem(null, getString(R.string.add_schedule_title), null, 4, null));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(new ScheduleListAdapter(getContext(), items, this));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                getResources().getColor(R.color.listDivider), getResources().getDimension(R.dimen.divider)));
        return view;
    }

    @Override
    public void onItemClick(int position) {
        listener.onEditFinished();
    }

    @Override
    public void onItemRemove(int position) {
        listener.onScheduleSelected(items.get(position).itemId);
    }
}
