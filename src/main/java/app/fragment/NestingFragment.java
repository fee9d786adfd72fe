package app.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;

/**
 * Caches the manager from getChildFragmentManager() on first request and writes it back into Fragment on each attach.
 */
public class NestingFragment extends BaseTaggedFragment {

    public androidx.fragment.app.FragmentManager childFragmentManager;

    public androidx.fragment.app.FragmentManager getCachedChildFragmentManager() {
        if (this.childFragmentManager == null) {
            this.childFragmentManager = getChildFragmentManager();
        }
        return this.childFragmentManager;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Put the cached child fragment manager back into Fragment's private field
        if (this.childFragmentManager != null) {
            try {
                // The field is looked up by the name "u". If it does not exist, a stack trace is
                // printed and nothing is restored. An access failure is ignored silently.
                Field childFragmentManagerField = Fragment.class.getDeclaredField("u");
                childFragmentManagerField.setAccessible(true);
                childFragmentManagerField.set(this, this.childFragmentManager);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e2) {

            }
        }
    }

    @Override
    public String getFragmentTag() {
        return "NestingFragment";
    }
}
