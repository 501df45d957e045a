/*
 * Pages a list of fragments in a ViewPager through FragmentPagerAdapter, with titles taken by
 * position from a parallel array. setFragments removes each old fragment from the FragmentManager,
 * one commit per fragment, before swapping in the new list; passing null changes nothing.
 * dispatchUpdate calls the optional OnUpdateListener first and then notifyDataSetChanged, so the
 * listener runs before the pager re-reads its pages.
 */
package com.ralravo.outerhelper.outerhelper.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    private FragmentManager fragmentManager;
    /**
     * Indexed by page position, so it needs at least as many entries as the fragment list.
     */
    private String[] titles;
    private OnUpdateListener listener;

    public TabFragmentAdapter(FragmentManager supportFragmentManager, List<Fragment> fragments, String[] titles) {
        super(supportFragmentManager);
        this.fragmentManager = supportFragmentManager;
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * Each removal is its own commit, and commit runs later rather than at once.
     */
    public void setFragments(List<Fragment> fragments) {
        if (fragments != null) {
            for (int i = 0; i < this.fragments.size(); i++) {
                fragmentManager.beginTransaction().remove(this.fragments.get(i)).commit();
            }
            this.fragments = fragments;
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position past the end of titles throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * The listener is optional; notifyDataSetChanged runs whether or not one is set.
     */
    public void dispatchUpdate() {
        if (listener != null){
            listener.onUpdate();
        }
        notifyDataSetChanged();
    }

    public void setOnUpdateListener(OnUpdateListener listener) {
        this.listener = listener;
    }

    public interface OnUpdateListener {
        void onUpdate();
    }
}
