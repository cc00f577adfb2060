/*
 * Fragment base that, on API 19 and above, lets mFitGroup fit system windows only while the
 * fragment is visible and asks for fresh insets on each hide or show.
 */
package com.ixrania.hangout.base;

import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.view.ViewGroup;

public abstract class BaseMainFragment extends BaseFragment {

    private ViewGroup mFitGroup;

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (mFitGroup != null && Build.VERSION.SDK_INT >= 19) {
            mFitGroup.setFitsSystemWindows(!hidden);
            ViewCompat.requestApplyInsets(mFitGroup);
        }
        super.onHiddenChanged(hidden);
    }
}
