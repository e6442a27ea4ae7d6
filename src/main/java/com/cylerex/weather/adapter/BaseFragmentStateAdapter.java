/*
 * Keeps a live fragment for each ViewPager page position and, when a page is destroyed, stores
 * that fragment's saved instance state at the same index, so a fresh fragment from getItem can be
 * restored from it later. instantiateItem and destroyItem add and remove fragments in one
 * FragmentTransaction that either of them opens on first use, and finishUpdate commits it, so each
 * batch of those calls has to end with finishUpdate. saveState and restoreState carry the
 * saved-state list and the live fragments across a recreation, under the key "states" and keys of
 * "f" plus the position. setPrimaryItem tracks which fragment currently has menu visibility and
 * the user-visible hint.
 */
package com.cylerex.weather.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseFragmentStateAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    /**
     * Pending transaction shared by instantiateItem and destroyItem; it is null between update
     * batches and reset by finishUpdate.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * Indexed by page position, with null where no state was saved; it only grows, padded with
     * nulls.
     */
    private ArrayList<Fragment.SavedState> savedStates = new ArrayList<Fragment.SavedState>();
    /**
     * Live fragments indexed by page position, with null where a page was destroyed or never
     * created.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private Fragment currentPrimary = null;

    public BaseFragmentStateAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public Fragment getCurrentPrimaryItem() {
        return this.currentPrimary;
    }

    public abstract Fragment getItem(int position);

    /**
     * An out-of-range position falls back to the primary fragment instead of throwing; an in-range
     * position can still return null for a destroyed page.
     */
    public Fragment getFragmentAt(int position) {
        return (position < 0 || position >= this.fragments.size()) ? this.currentPrimary : this.fragments.get(position);
    }



    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        Log.v("FragmentStatePagerAdapter", "Removing item #" + position + ": f=" + object + " v=" + fragment.getView());
        // Pads with nulls so set() cannot go out of bounds: with size 1 and position 3, three
        // nulls are added, giving size 4.
        while (this.savedStates.size() <= position) {
            this.savedStates.add(null);
        }
        // The state is captured before the removal is queued, so a later instantiateItem at this
        // position can hand it to the new fragment.
        this.savedStates.set(position, this.fragmentManager.saveFragmentInstanceState(fragment));
        this.fragments.set(position, null);
        this.currentTransaction.remove(fragment);
    }

    public void finishUpdate(ViewGroup container) {
        if (this.currentTransaction != null) {
            // commitAllowingStateLoss avoids the exception a plain commit throws after the
            // activity has saved its state; executePendingTransactions then applies the adds and
            // removes at once, so the pager sees attached fragments.
            this.currentTransaction.commitAllowingStateLoss();
            this.currentTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }
        // Rebuilds the list so each fragment sits at the index getItemPosition reports for it. A
        // negative result (the base PagerAdapter returns POSITION_UNCHANGED, -1, by default) ends
        // the method before the swap, so the old list is kept unchanged.
        ArrayList<Fragment> newFragments = new ArrayList<Fragment>();
        int fragmentsSize = this.fragments.size();
        for (int i = 0; i < fragmentsSize; i++) {
            Fragment fragment = this.fragments.get(i);
            if (fragment != null) {
                int itemPosition = getItemPosition(fragment);
                while (newFragments.size() <= itemPosition) {
                    newFragments.add(null);
                }
                if (itemPosition < 0) {
                    return;
                }
                newFragments.set(itemPosition, fragment);
            }
        }
        this.fragments = newFragments;
    }

    public void startUpdate(ViewGroup container) {
    }

    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment;
        // A fragment still cached at this position is reused without touching the transaction.
        if (this.fragments.size() > position) {
            fragment = this.fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }
        // The subclass creates a new fragment, and any state saved by destroyItem is applied
        // before the fragment is added, so it starts from that state.
        fragment = getItem(position);
        Log.v("FragmentStatePagerAdapter", "Adding item #" + position + ": f=" + fragment);
        if (this.savedStates.size() > position) {
            Fragment.SavedState savedState = this.savedStates.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }
        while (this.fragments.size() <= position) {
            this.fragments.add(null);
        }
        // New pages start without menu visibility or the user-visible hint; setPrimaryItem turns
        // both on only for the current page.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        this.fragments.set(position, fragment);
        // Added into the pager container by its view id; the add takes effect when finishUpdate
        // commits.
        this.currentTransaction.add(container.getId(), fragment);
        return fragment;
    }

    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state != null) {
            // The state is taken to be the Bundle built by saveState; setting the class loader
            // lets the SavedState parcelables be read back.
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            this.savedStates.clear();
            this.fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    this.savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            // Fragment keys are "f" followed by the position, so "f2" restores to index 2;
            // Integer.parseInt throws if the rest of a key starting with "f" is not a number.
            Iterator it = bundle.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                if (key.startsWith("f")) {
                    int position = Integer.parseInt(key.substring(1));
                    Fragment f = this.fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (this.fragments.size() <= position) {
                            this.fragments.add(null);
                        }
                        // Restored fragments stay menu-hidden until setPrimaryItem picks one.
                        f.setMenuVisibility(false);
                        this.fragments.set(position, f);
                    } else {
                        Log.w("FragmentStatePagerAdapter", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    public Parcelable saveState() {
        // Returns null when there is nothing to keep, that is, no saved states and no live
        // fragments.
        Bundle state = null;
        if (this.savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[this.savedStates.size()];
            this.savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < this.fragments.size(); i++) {
            Fragment f = this.fragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }
                String key = "f" + i;
                // putFragment stores a reference that getFragment in restoreState turns back into
                // the same fragment.
                this.fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary changes: the old fragment loses menu visibility and the
        // visible hint, and the new one gains both.
        if (fragment != this.currentPrimary) {
            if (this.currentPrimary != null) {
                this.currentPrimary.setMenuVisibility(false);
                this.currentPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.currentPrimary = fragment;
        }
    }

}
