package com.sollator.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.util.PermissionStatus;

import com.galdalia.security.R;
import com.sollator.activity.SetupMemberActivity;
import com.sollator.service.SynchronizerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The permissions wizard, SetupMemberActivity, with its PermissionListFragment. */
@RunWith(RobolectricTestRunner.class)
public class PermissionListFragmentTest {

    ActivityController<SetupMemberActivity> controller;
    SetupMemberActivity wizard;

    @Before
    public void readPermissionsAgain() {
        PermissionStatus.instance = null;
    }

    void open(Intent intent) {
        controller = Robolectric.buildActivity(SetupMemberActivity.class, intent).setup();
        wizard = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    View row(PermissionListFragment.PermissionType type) {
        RecyclerView list = wizard.findViewById(R.id.fragment_permission_list_rv);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        PermissionListFragment fragment = (PermissionListFragment) wizard.getSupportFragmentManager()
                .findFragmentById(R.id.setup_member_container);
        int position = 0;
        while (fragment.adapter.items.get(position).detailListener != type) {
            position++;
        }
        return list.getChildAt(position).findViewById(R.id.permission_list_item_parent_ll);
    }

    @Test
    public void aRowOfAMissingPermissionOpensItsSystemScreen() {
        open(null);
        row(PermissionListFragment.PermissionType.ACCESSIBILITY).performClick();
        ShadowActivity.IntentForResult next = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, next.intent.getAction());
        assertEquals(5, next.requestCode);
    }

    @Test
    public void aPermissionGrantedOnReturnShowsAndItsRowIgnoresTaps() {
        open(null);
        row(PermissionListFragment.PermissionType.LOCATION).performClick();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(wizard).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        controller.pause().resume();
        shadowOf(wizard).clearNextStartedActivities();
        row(PermissionListFragment.PermissionType.LOCATION).performClick();
        assertNull(shadowOf(wizard).getNextStartedActivity());
    }

    @Test
    public void aPermissionDeniedForGoodOffersTheAppSettings() {
        open(null);
        wizard.onRequestPermissionsResult(10, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{-1});
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sollator_positive_b).performClick();
        ShadowActivity.IntentForResult next = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.intent.getAction());
        assertEquals(4, next.requestCode);
    }

    @Test
    public void continuingFromTheChildsSettingsSyncsAndGoesBack() {
        open(new Intent(RuntimeEnvironment.getApplication(), SetupMemberActivity.class)
                .putExtra("started_from_child_activity", true));
        wizard.findViewById(R.id.setup_member_continue_b).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SynchronizerService.class.getName(), sync.getComponent().getClassName());
        assertEquals("6", sync.getStringExtra("extra_sync_source"));
        assertTrue(wizard.isFinishing());
        assertNull(shadowOf(wizard).getNextStartedActivity());
    }
}
