package be.obrevik.prochainbus.views.componentsextensions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A FragmentStatePagerAdapter that keeps the fragments it has instantiated, by position, until
 * they are destroyed, so the fragment of a page can be reached.
 */
public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray<Fragment> mRegisteredFragments = new SparseArray<>();

    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Keeps the fragment made (or restored) for the position.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mRegisteredFragments.put(position, fragment);
        return fragment;
    }

    /**
     * Forgets the fragment of the position when its page is destroyed.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mRegisteredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * @param position page position
     * @return the fragment of that page, or null when it is not instantiated
     */
    public Fragment getRegisteredFragment(int position) {
        return mRegisteredFragments.get(position);
    }
}
