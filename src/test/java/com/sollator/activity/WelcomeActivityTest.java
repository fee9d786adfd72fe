package com.sollator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.Bundle;

import app.device2.EnrollmentManager;
import app.fragment.AccessFragment;
import app.restrictions2.ManagedConfigManager;
import app.setup.SetupFixture;
import app.util.AppPreferences;

import com.galdalia.security.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends SetupFixture {

    WelcomeActivity open(Intent intent) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        idle();
        return welcome;
    }

    @Before
    public void noManagerYet() {
        ManagedConfigManager.instance = null;
    }

    void restrictions(String... keysAndValues) {
        Bundle config = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            config.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        shadowOf((RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(config);
    }

    Intent link(String username) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://dashboard.company.example/enrollment?username="
                + username + "&code=" + account.code + "&alias=Tom"));
    }

    @Test
    public void deepLinkSignsUpBySsoAndLinksTheDeviceToTheAlias() {
        WelcomeActivity welcome = open(link("ann@mail.example"));
        assertEquals(SetupMemberActivity.class.getName(), nextStarted(welcome));
        assertTrue(welcome.isFinishing());
        assertTrue(AppPreferences.isDeviceLinked(context));
        assertEquals(account.rows("Member").get(0).optLong("Id"), account.rows("Device").get(0).optLong("MemberId"));
    }

    @Test
    public void deepLinkWithAnInvalidUsernameCloses() {
        WelcomeActivity welcome = open(link("not%20valid"));
        assertTrue(welcome.isFinishing());
        assertNull(welcome.getSupportFragmentManager().findFragmentByTag(AccessFragment.TAG));
    }

    @Test
    public void aManagedConfigurationLinksTheDevice() {
        restrictions("apiKey", "key-1", "secretKey", "secret-1", "customerId", "acme", "alias", "Tom");
        WelcomeActivity welcome = open(new Intent());
        assertEquals(SetupMemberActivity.class.getName(), nextStarted(welcome));
        assertTrue(EnrollmentManager.isInstalledFromMdm(context));
        assertEquals("Tom", backend.accounts.get("mdm:acme").rows("Member").get(0).optString("Name"));
        assertEquals(1, backend.accounts.get("mdm:acme").rows("Device").size());
    }

    @Test
    public void aManagedConfigurationWithAKeyMissingStartsNothing() {
        restrictions("apiKey", "key-1", "customerId", "acme", "alias", "Tom");
        WelcomeActivity welcome = open(new Intent());
        assertNull(nextStarted(welcome));
        assertFalse(AppPreferences.isDeviceLinked(context));
    }

    @Test
    public void finishScreenClosesOnASupervisedDevice() {
        AppPreferences.setRunningMode(context, 1);
        WelcomeActivity welcome = open(new Intent("action_display_finish"));
        welcome.findViewById(R.id.setup_finish_b).performClick();
        assertTrue(welcome.isFinishing());
    }
}
