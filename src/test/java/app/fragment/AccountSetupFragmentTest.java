package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import app.setup.SetupFixture;
import app.setup.SetupHostActivity;

import com.galdalia.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountSetupFragmentTest {

    SetupHostActivity host = Robolectric.buildActivity(SetupHostActivity.class).setup().get();

    AccountSetupFragment show() {
        AccountSetupFragment fragment = new AccountSetupFragment();
        Bundle args = new Bundle();
        args.putString("extra_email", "ann@mail.example");
        fragment.setArguments(args);
        return host.show(fragment);
    }

    @Test
    public void theFamilyNameGoesToTheHost() {
        AccountSetupFragment fragment = show();
        assertTrue(((TextView) host.findViewById(R.id.signup_name_tv)).getText().toString().contains("ann@mail.example"));
        fragment.nameEditText.setText("  Smith ");
        host.findViewById(R.id.signup_name_b).performClick();
        assertEquals("Smith", host.calls.get(0));
    }

    @Test
    public void aBlankFamilyNameShowsTheError() {
        AccountSetupFragment fragment = show();
        fragment.nameEditText.setText("   ");
        host.findViewById(R.id.signup_name_b).performClick();
        assertEquals(host.getString(R.string.error_family_name_required), SetupFixture.dialogText());
        assertTrue(host.calls.isEmpty());
    }
}
