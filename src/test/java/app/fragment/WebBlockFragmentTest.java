package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.BlockWebAdapter;
import backend.BackendServer;

import com.sollator.activity.ConsoleFixture;
import com.sollator.service.SynchronizerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebBlockFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private BackendServer.Account account;
    private WebBlockFragment fragment;

    @Before
    public void open() throws Exception {
        backend = BackendServer.start();
        account = ConsoleFixture.parentAccount(context, backend, "Bea");
        account.rows("DeviceConfiguration").add(new JSONObject().put("Id", 900).put("DeviceId", 600)
                .put("CreationTime", 0).put("LastModificationTime", 0).put("Key", "BlockWeb").put("Value", "Enabled"));
        fragment = (WebBlockFragment) WipeDeviceFragmentTest.ruleTab(ConsoleFixture.syncedAdmin(), 3, "WebBlockFragment");
    }

    @After
    public void close() {
        backend.stop();
    }

    private BlockWebAdapter.BlockWebViewHolder row(int type) {
        RecyclerView list = fragment.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        return (BlockWebAdapter.BlockWebViewHolder) list.findViewHolderForAdapterPosition(
                fragment.rows.indexOf(fragment.rows.stream().filter(r -> r.type == type).findFirst().get()));
    }

    /** The device 600 value of key on the backend stand-in, once the queued changes are sent. */
    private String sent(String key) throws Exception {
        Robolectric.setupService(SynchronizerService.class).upload();
        String value = null;
        for (JSONObject row : account.rows("DeviceConfiguration")) {
            if (row.getLong("DeviceId") == 600 && row.getString("Key").equals(key)) {
                assertNull("one row per key", value);
                value = row.getString("Value");
            }
        }
        return value;
    }

    @Test
    public void anAddedDomainIsNormalisedAndSentOnceAndItsSwitchRemovesIt() throws Exception {
        BlockWebAdapter.BlockWebViewHolder input = row(5);
        input.editText.setText(" Example.COM ");
        input.button.performClick();

        assertEquals("[example.com]", fragment.blockedDomains.toString());
        assertEquals("[\"example.com\"]", sent("WebDomainsBlocked"));

        row(5).editText.setText("example.com");
        row(5).button.performClick();
        assertTrue(fragment.dialog.isShowing());
        assertEquals("[example.com]", fragment.blockedDomains.toString());

        BlockWebAdapter.BlockWebViewHolder domain = row(3);
        domain.switchView.setPressed(true);
        domain.switchView.setChecked(false);
        domain.switchView.setPressed(false);
        ConsoleFixture.idle();
        assertEquals("[]", sent("WebDomainsBlocked"));
        Robolectric.setupService(SynchronizerService.class).download();
        ConsoleFixture.idle();
        assertEquals("[]", fragment.blockedDomains.toString());
    }

    @Test
    public void anInvalidDomainIsRefused() throws Exception {
        BlockWebAdapter.BlockWebViewHolder input = row(5);
        input.editText.setText("not a domain!");
        input.button.performClick();

        assertTrue(fragment.blockedDomains.isEmpty());
        assertTrue(fragment.dialog.isShowing());
        assertEquals(null, sent("WebDomainsBlocked"));
    }

    @Test
    public void aCategorySwitchSendsTheBlockedKeys() throws Exception {
        int dating = fragment.rows.indexOf(fragment.rows.stream()
                .filter(r -> "Dating".equals(r.text)).findFirst().get());
        row(5);
        BlockWebAdapter.BlockWebViewHolder holder = (BlockWebAdapter.BlockWebViewHolder)
                fragment.recyclerView.findViewHolderForAdapterPosition(dating);
        holder.switchView.setPressed(true);
        holder.switchView.setChecked(true);
        ConsoleFixture.idle();
        assertEquals("[\"Adult\",\"Gambling\",\"Violence\",\"Drugs\",\"Weapons\",\"Dating\"]",
                sent("WebCategoriesBlocked"));

        new UnblockCategoryTask(fragment, "Gambling").run();
        assertEquals("[\"Adult\",\"Violence\",\"Drugs\",\"Weapons\",\"Dating\"]", sent("WebCategoriesBlocked"));
    }

    @Test
    public void theEnableSwitchSendsBlockWeb() throws Exception {
        BlockWebAdapter.BlockWebViewHolder enable = row(1);
        enable.switchView.setPressed(true);
        enable.switchView.setChecked(false);
        assertEquals("Disabled", sent("BlockWeb"));
        enable.switchView.setChecked(true);
        assertEquals("Enabled", sent("BlockWeb"));
    }
}
