package com.cylerex.weather.ui;

import android.support.v4.app.Fragment;

public abstract class LazyFragment extends Fragment {

    protected boolean visibleToUser = false;

    protected void onUserVisible() {

    }

    protected void onUserHidden() {

    }

    /**
     * Runs each time the page becomes visible to the user.
     */
    protected void onLazyLoad() {

    }

    /**
     * Calls onUserVisible and onLazyLoad, or onUserHidden, on every hint call, even if the value repeats.
     * visibleToUser mirrors the last hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            visibleToUser = true;
            onUserVisible();
            onLazyLoad();
        } else {
            visibleToUser = false;
            onUserHidden();
        }
    }
}
