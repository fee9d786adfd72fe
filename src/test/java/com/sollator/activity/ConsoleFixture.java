package com.sollator.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollator.service.SynchronizerService;

import app.api.ApiClient;
import app.device2.EnrollmentManager;
import backend.BackendServer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A parent account on the backend stand-in, signed in on this (the parent's) device. */
public class ConsoleFixture {
    public static final String EMAIL = "ann@mail.example";

    public static BackendServer.Account parentAccount(Context context, BackendServer backend, String... children)
            throws Exception {
        // Background tasks (the unread count) run at once, so no task outlives its test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        freshBroadcasts();
        context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE).edit()
                .putString(ApiClient.BASE_URL_KEY, backend.url()).putBoolean("configured", true)
                .putString("newDeviceIdentifier", "parent-phone").commit();
        EnrollmentManager.signUpAdmin(context, "Ann", EMAIL, "secret-1", true);
        BackendServer.Account account = backend.accounts.get(EMAIL);
        account.rows("Device").add(device(account, 700, "parent-phone", "Ann's phone")
                .put("AdminId", account.rows("Admin").get(0).get("Id")));
        for (int i = 0; i < children.length; i++) {
            account.rows("Member").add(new JSONObject().put("Id", 500 + i).put("AccountId", account.id)
                    .put("CreationTime", 0).put("Username", children[i].toLowerCase()).put("Name", children[i]));
            account.rows("Device").add(device(account, 600 + i, "child" + i, children[i] + "'s phone")
                    .put("MemberId", 500 + i));
        }
        return account;
    }

    /**
     * LocalBroadcastManager keeps the application of the first test that used it, and the receivers
     * of earlier tests' screens; a fresh one hands receivers this test's application (and so its
     * preferences) and reaches only this test's screens.
     */
    public static void freshBroadcasts() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static JSONObject device(BackendServer.Account account, long id, String identifier, String name) throws Exception {
        return new JSONObject().put("Id", id).put("AccountId", account.id).put("UserAgentId", 1)
                .put("CreationTime", 0).put("LastModificationTime", 0).put("DeviceIdentifier", identifier)
                .put("Name", name).put("OS", "Android 14").put("UserAgentPlatform", "android")
                .put("UserAgentVersion", "1.90.0");
    }

    /** AdminActivity once the first sync is done. */
    public static AdminActivity syncedAdmin() throws Exception {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        Robolectric.setupService(SynchronizerService.class).download();
        idle();
        return activity;
    }

    /** What a tap on the drawer row of that section does; Robolectric draws no frames, so the closing slide is ended here. */
    public static void openSection(AdminActivity activity, int section) {
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        idle();
        int position = activity.drawerAdapter.findPositionOf(section);
        activity.drawerRecyclerView.scrollToPosition(position);
        idle();
        activity.drawerRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        idle();
    }

    /** For the sections without a drawer row (5 plan, 7 share, 8 call). */
    public static void openSectionWithoutRow(AdminActivity activity, int section) {
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        idle();
        activity.previousSection = activity.currentSection;
        activity.currentSection = section;
        activity.drawerItemPending = true;
        activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
