/*
 * Base fragment that inflates its layout once and keeps it in group. After the activity is created
 * it calls initView with that root and then initData with the saved state, in that order. Helpers
 * find views by id and send clicks on registered views to this fragment's onClick.
 */
package com.ixrania.hangout.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected View group;
    protected int mMode;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData(Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A cached root is returned as is, so a fragment whose view is created again keeps its old
        // widgets and their state.
        if (group == null) {
            group = inflater.inflate(getLayoutId(), container, false);
        }
        return group;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView(group);
        initData(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T registerOnClickListener(int id) {
        // Searches group rather than getView(), so it works from initView; a missing id returns
        // null and sets no listener.
        T view = (T) group.findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return view;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findView(int resId) {
        return (T) getView().findViewById(resId);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(int resId) {
        return (T) getView().findViewById(resId);
    }

    /**
     * 通过findView快捷设置string
     */
    protected <T extends TextView> T setText(int id, String txt) {
        // The id must resolve to a TextView in the current view, because the result is used
        // without a null check.
        T textView = (T) findView(id);
        textView.setText(txt);
        return textView;
    }

    @Override
    public void onClick(View v) {

    }

    protected void requestData() {

    }
}
