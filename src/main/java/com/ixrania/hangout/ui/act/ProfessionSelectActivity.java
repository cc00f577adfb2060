/*
 * Runs a two-level profession picker: the left list holds categories loaded from the server, and
 * the right list shows the selected category's sub entries. Tapping a left item highlights it and
 * swaps the right list's data. Tapping a right item returns that sub entry's name in the "data"
 * extra with RESULT_OK and closes the screen.
 */
package com.ixrania.hangout.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.recycleview.ProfessionAdapter;
import com.ixrania.hangout.api.PublicService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.Category;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.util.ViewUtil;

import java.util.List;

/**
 * <p>
 * 行业选择页面
 */
public class ProfessionSelectActivity extends BaseHeadActivity {

    private ProfessionAdapter mAdapter;
    private BaseQuickAdapter<Category, BaseViewHolder> mAdapterSub;

    /**
     * Started for a result, so the caller receives the chosen name in onActivityResult under the
     * request code it passes.
     */
    public static void start(Activity act, int requestCode) {
        Intent starter = new Intent(act, ProfessionSelectActivity.class);
        act.startActivityForResult(starter, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_profession_select;
    }

    @Override
    protected void initView() {
        super.initView();

        RecyclerView rvFirst = findViewById(R.id.rv_first);
        RecyclerView rvSecond = findViewById(R.id.rv_second);
        rvFirst.setLayoutManager(new LinearLayoutManager(this));
        rvSecond.setLayoutManager(new LinearLayoutManager(this));

        ViewUtil.setRecyclerViewDivider(rvFirst, R.drawable.divider_gray_line);
        ViewUtil.setRecyclerViewDivider(rvSecond, R.drawable.divider_gray_line);

        // Both adapters start with null data. The left one is filled only when professionList
        // responds in initData.
        mAdapter = new ProfessionAdapter(null);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                mAdapter.selectItem(position);
                // The right list is replaced with the tapped category's sub list each time, so it
                // always matches the highlighted item.
                mAdapterSub.setNewData(mAdapter.getItem(position).sub);
            }
        });
        mAdapter.bindToRecyclerView(rvFirst);

        mAdapterSub = new BaseQuickAdapter<Category, BaseViewHolder>(R.layout.item_profession_sub, null) {
            @Override
            protected void convert(BaseViewHolder helper, Category item) {
                helper.setText(R.id.tv_name, item.name);
            }
        };
        mAdapterSub.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the sub entry's name is returned, not the whole Category.
                setResult(RESULT_OK, new Intent().putExtra("data", mAdapterSub.getItem(position).name));
                finish();
            }
        });
        mAdapterSub.bindToRecyclerView(rvSecond);
    }

    @Override
    protected void initData() {
        // Runs after initView has created mAdapter, which the success callback fills.
        XHttp.getInstance().request(XService.getInstance().getService(PublicService.class).professionList(),
                this,
                new HttpListener<List<Category>>() {
                    @Override
                    public void onNextSuccess(List<Category> categories) {
                        mAdapter.setNewData(categories);
                    }
                });
    }
}
