// Stand-in for the NetEase IM demo: MainTabFragment (inflates its tab's layout once, then calls onInit).
package com.netease.nim.demo.main.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.nim.demo.main.model.MainTab;

public abstract class MainTabFragment extends Fragment {
    private int containerId;
    private boolean loaded;

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loaded = false;
        return new FrameLayout(inflater.getContext());
    }

    /** Shows the tab: the first time, inflates the tab's layout and calls onInit. */
    public void onCurrent() {
        if (loaded || getView() == null) return;
        loaded = true;
        MainTab tab = MainTab.fromFragmentId(containerId);
        if (tab != null) LayoutInflater.from(getActivity()).inflate(tab.layoutId, (ViewGroup) getView(), true);
        onInit();
    }

    protected abstract void onInit();

    public View findView(int id) {
        return getView().findViewById(id);
    }
}
