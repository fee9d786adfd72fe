package app.blocklist;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galdalia.security.R;

import java.util.ArrayList;
import java.util.List;

/** A plain host for the rules screens in tests: shows one fragment and records what it asks. */
public class HostActivity extends FragmentActivity implements ScheduleListener {
    public final List<String> calls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    public <T extends Fragment> T show(T fragment, Bundle args) {
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment, fragment.getClass().getSimpleName()).commitNow();
        return fragment;
    }

    @Override
    public void onScheduleSelected(Long scheduleId) {
        calls.add("selected " + scheduleId);
    }

    @Override
    public void onEditFinished() {
        calls.add("finished");
    }

    @Override
    public void onEditCancelled() {
        calls.add("cancelled");
    }

    @Override
    public Intent getParentActivityIntent() {
        return new Intent(this, HostActivity.class);
    }
}
