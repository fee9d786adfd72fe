package com.sollator.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.setup.SetupHostActivity;
import app.util.PermissionStatus;

import com.galdalia.security.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionListFragmentTest {

    SetupHostActivity host = Robolectric.buildActivity(SetupHostActivity.class).setup().get();

    @Before
    public void readPermissionsAgain() {
        PermissionStatus.instance = null;
    }

    View row(int position) {
        RecyclerView list = host.findViewById(R.id.fragment_permission_list_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position).findViewById(R.id.permission_list_item_parent_ll);
    }

    @Test
    public void aRowOfAMissingPermissionHandsItToTheHost() {
        host.show(new PermissionListFragment());
        shadowOf(Looper.getMainLooper()).idle();
        row(1).performClick();
        assertEquals(PermissionListFragment.PermissionType.ACCESSIBILITY, host.calls.get(0));
    }

    @Test
    public void aRowOfAGrantedPermissionIgnoresTaps() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        PermissionListFragment fragment = host.show(new PermissionListFragment());
        shadowOf(Looper.getMainLooper()).idle();
        int location = 0;
        while (fragment.permissionItems.get(location).detailListener != PermissionListFragment.PermissionType.LOCATION) {
            location++;
        }
        assertTrue(fragment.permissionItems.get(location).checked);
        row(location).performClick();
        assertTrue(host.calls.isEmpty());
    }
}
