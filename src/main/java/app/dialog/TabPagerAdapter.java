/*
 * Fragment pager adapter that remembers which fragment is live at each position, so subclasses can
 * reach the fragment currently held for a page.
 */
package app.dialog;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

public abstract class TabPagerAdapter extends FragmentPagerAdapter {

    public SparseArray<Fragment> fragments = new SparseArray<>();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the base class detaches the fragment, so the map stops listing that page.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        // Stores whatever the base class returns, whether it created a new fragment or reattached
        // one from the fragment manager.
        fragments.put(position, (Fragment)object);
        return object;
    }
}
