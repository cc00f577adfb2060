// Stand-in for the NetEase IM demo: MainTab (the tab a MainTabFragment shows, with its layout).
package com.netease.nim.demo.main.model;

import com.netease.nim.uikit.R;

public enum MainTab {
    DYNAMIC(1, R.layout.nim_main_tab_dynamic);

    public final int fragmentId;
    public final int layoutId;

    MainTab(int fragmentId, int layoutId) {
        this.fragmentId = fragmentId;
        this.layoutId = layoutId;
    }

    public static MainTab fromFragmentId(int fragmentId) {
        for (MainTab tab : values()) if (tab.fragmentId == fragmentId) return tab;
        return null;
    }
}
