/*
 * Shows a business's details as one vertical list: name, description, then any image entries.
 * newInstance stores the details under "data"; initView builds the list with dividers and fills it
 * from that argument through setUi, which can also be called again later to replace the rows.
 */
package com.ixrania.hangout.module.user;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.recycleview.BusinessDataAdapter;
import com.ixrania.hangout.base.BaseLazyFragment;
import com.ixrania.hangout.bean.BusinessDetails;
import com.ixrania.hangout.view.XDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class BusinessDataFragment extends BaseLazyFragment {

    private BusinessDataAdapter mAdapter;

    public static BusinessDataFragment newInstance(BusinessDetails businessDetails) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", businessDetails);
        BusinessDataFragment businessDataFragment = new BusinessDataFragment();
        businessDataFragment.setArguments(bundle);
        return businessDataFragment;
    }

    @Override
    protected void lazyLoad() {
        // Nothing is fetched lazily; the flag is only marked because the content comes from the
        // arguments.
        hasLoad = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_business_data;
    }

    @Override
    protected void initView(View group) {
        mAdapter = new BusinessDataAdapter(null);
        RecyclerView rv = findView(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        XDividerItemDecoration dividerItemDecoration = new XDividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_twenty));
        rv.addItemDecoration(dividerItemDecoration);
        rv.setAdapter(mAdapter);
        if (getArguments() != null) {
            BusinessDetails businessDetails = (BusinessDetails) getArguments().getSerializable("data");
            setUi(businessDetails);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    /**
     * Replaces every row; e.g. details with two images give four rows, and null details give an
     * empty list.
     */
    public void setUi(BusinessDetails businessDetails) {
        List<String> data = new ArrayList<>();
        if (businessDetails != null) {
            data.add(businessDetails.nickname);
            data.add(businessDetails.describe);
            if (businessDetails.imageList != null) {
                data.addAll(businessDetails.imageList);
            }
        }
        mAdapter.setNewData(data);
    }
}
