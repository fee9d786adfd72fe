package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import app.setup.SetupFixture;
import app.util.AppPreferences;

import com.galdalia.security.R;
import com.sollator.activity.SetupProfileActivity;
import com.sollator.activity.SubAdminActivity;
import com.sollator.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessFragmentTest extends SetupFixture {
    WelcomeActivity welcome;

    /** The fragment in WelcomeActivity; mode 0 signs in, 1 creates an account. */
    AccessFragment show(int mode) {
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AccessFragment fragment = new AccessFragment();
        Bundle args = new Bundle();
        args.putInt("extra_access_mode", mode);
        fragment.setArguments(args);
        welcome.getSupportFragmentManager().beginTransaction()
                .replace(R.id.welcome_activity_container, fragment, AccessFragment.TAG).commitNow();
        return fragment;
    }

    void submit(AccessFragment fragment, String email, String password) {
        fragment.emailField.setText(email);
        fragment.passwordField.setText(password);
        fragment.emailButton.performClick();
        idle();
    }

    @Test
    public void signInWithAGoodAccountGoesToProfileSetup() {
        submit(show(0), "ann@mail.example", "secret-12");
        assertEquals(SetupProfileActivity.class.getName(), nextStarted(welcome));
        assertNotEquals("", AppPreferences.getAccessToken(context));
    }

    @Test
    public void aWrongPasswordShowsTheError() {
        submit(show(0), "ann@mail.example", "wrong-secret");
        assertEquals(context.getString(R.string.wrong_password), dialogText());
        assertNull(nextStarted(welcome));
    }

    @Test
    public void aBadEmailIsNotSent() {
        submit(show(0), "ann@mail", "secret-12");
        assertEquals(context.getString(R.string.error_email_format), dialogText());
        assertNull(nextStarted(welcome));
    }

    @Test
    public void createAccountAfterAcceptingTheTermsMakesItOnTheBackend() {
        AccessFragment fragment = show(1);
        fragment.emailField.setText("bob@mail.example");
        fragment.passwordField.setText("bob-secret");
        fragment.termsView.performClick();
        Intent terms = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SubAdminActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals(7, terms.getIntExtra("fragment_id", 0));
        fragment.onActivityResult(10, 5, null);
        idle();
        assertTrue(fragment.termsCheckBox.isChecked());
        assertTrue(backend.accounts.containsKey("bob@mail.example"));
        assertEquals(SetupProfileActivity.class.getName(), nextStarted(welcome));
    }
}
