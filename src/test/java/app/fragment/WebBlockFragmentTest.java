package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.db.DataStore;
import app.ui.BlockWebAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebBlockFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<WipeDeviceFragmentTest.Host> controller;
    private WebBlockFragment fragment;

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(WipeDeviceFragmentTest.Host.class).setup();
        fragment = new WebBlockFragment();
        Bundle args = new Bundle();
        args.putLong("extra_device_id", 7);
        fragment.setArguments(args);
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        fragment.adapter.enabled = true;
        fragment.adapter.notifyDataSetChanged();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private BlockWebAdapter.BlockWebViewHolder row(int type) {
        RecyclerView list = fragment.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return (BlockWebAdapter.BlockWebViewHolder) list.findViewHolderForAdapterPosition(
                fragment.rows.indexOf(fragment.rows.stream().filter(r -> r.type == type).findFirst().get()));
    }

    private String queued(String key) throws Exception {
        String value = null;
        DataStore.openDatabase(context);
        Cursor cursor = DataStore.database.query("RequestQueue", new String[]{"Parameter"}, "Path = ?",
                new String[]{"DeviceConfiguration"}, null, null, "Id");
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject(cursor.getString(0));
            if (row.getString("Key").equals(key)) value = row.getString("Value");
        }
        cursor.close();
        DataStore.closeDatabase();
        return value;
    }

    @Test
    public void anAddedDomainIsNormalisedStoredAndQueued() throws Exception {
        BlockWebAdapter.BlockWebViewHolder input = row(5);
        input.editText.setText(" Example.COM ");
        input.button.performClick();

        assertEquals("[example.com]", fragment.blockedDomains.toString());
        assertEquals("[\"example.com\"]", queued("WebDomainsBlocked"));
    }

    @Test
    public void anInvalidDomainIsRefused() throws Exception {
        BlockWebAdapter.BlockWebViewHolder input = row(5);
        input.editText.setText("not a domain!");
        input.button.performClick();

        assertTrue(fragment.blockedDomains.isEmpty());
        assertTrue(fragment.dialog.isShowing());
        assertEquals(null, queued("WebDomainsBlocked"));
    }

    @Test
    public void aCategorySwitchQueuesTheBlockedKeys() throws Exception {
        int dating = fragment.rows.indexOf(fragment.rows.stream()
                .filter(r -> "Dating".equals(r.text)).findFirst().get());
        row(5);
        BlockWebAdapter.BlockWebViewHolder holder = (BlockWebAdapter.BlockWebViewHolder)
                fragment.recyclerView.findViewHolderForAdapterPosition(dating);
        holder.switchView.setPressed(true);
        holder.switchView.setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("[\"Adult\",\"Gambling\",\"Violence\",\"Drugs\",\"Weapons\",\"Dating\"]",
                queued("WebCategoriesBlocked"));

        new UnblockCategoryTask(fragment, "Gambling").run();
        assertEquals("[\"Adult\",\"Violence\",\"Drugs\",\"Weapons\",\"Dating\"]", queued("WebCategoriesBlocked"));
    }

    @Test
    public void theEnableSwitchQueuesBlockWeb() throws Exception {
        BlockWebAdapter.BlockWebViewHolder enable = row(1);
        enable.switchView.setPressed(true);
        enable.switchView.setChecked(false);
        assertEquals("Disabled", queued("BlockWeb"));
        enable.switchView.setChecked(true);
        assertEquals("Enabled", queued("BlockWeb"));
    }
}
