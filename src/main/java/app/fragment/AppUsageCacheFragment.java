/*
 * Keeps a BitmapCache inside a retained fragment with no view, so the cache outlives activity
 * recreation. Callers reach it through obtain, which finds the fragment by tag or adds a new one,
 * and the cache is cleared when the fragment is finally destroyed.
 */
package app.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.cache.BitmapCache;
import app.cache.BitmapValue;

public class AppUsageCacheFragment extends Fragment {

    /**
     * Starts null and is not created here, so callers assign it after obtain; onDestroy empties it
     * and resets it to null.
     */
    public BitmapCache<String , BitmapValue> cache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this object, and with it the cache, across configuration
        // changes.
        setRetainInstance(true);

    }

    @Override
    public void onDestroy() {
        if(cache != null){
            cache.clear();
        }
        cache = null;
        super.onDestroy();
    }

    /**
     * Looks the fragment up by CLASS_NAME and adds a new one under the same tag only when none is
     * found.
     */
    public static AppUsageCacheFragment obtain(FragmentManager fragmentManager){
        AppUsageCacheFragment appUsageCacheFragment = (AppUsageCacheFragment)fragmentManager.findFragmentByTag(CLASS_NAME);
        if(appUsageCacheFragment == null){
            appUsageCacheFragment = new AppUsageCacheFragment();
            fragmentManager.beginTransaction().add(appUsageCacheFragment , CLASS_NAME).commit();
        }

        return appUsageCacheFragment;
    }

    public static final String CLASS_NAME = AppUsageCacheFragment.class.getName();

}
