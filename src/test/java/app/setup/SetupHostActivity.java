package app.setup;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.fragment.AccountSetupFragment;

import com.galdalia.security.R;

import java.util.ArrayList;
import java.util.List;

/** A plain host for the setup fragment no screen of the app shows yet; it records their calls. */
public class SetupHostActivity extends AppCompatActivity implements AccountSetupFragment.AccountSetupListener {
    public final List<Object> calls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    public <T extends Fragment> T show(T fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Override
    public void onNameSubmitted(String familyName) {
        calls.add(familyName);
    }

    @Override
    public void onAddPhotoRequested() {
        calls.add("photo");
    }
}
