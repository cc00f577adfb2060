/*
 * Shows the business category grid along with a search entry and an entry for applying as a
 * business, which is hidden for users who already are one. Categories load on the first lazy load,
 * and each becomes a card in a FlexboxLayout. Tapping a card opens search results for that
 * category's id.
 */
package com.ixrania.hangout.ui.frag;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.BusinessService;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseLazyFragment;
import com.ixrania.hangout.bean.Category;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.image.GlidePartRoundTransform;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.ui.act.SearchActivity;
import com.ixrania.hangout.ui.act.SearchResultActivity;
import com.ixrania.hangout.ui.act.WebActivity;
import com.ixrania.hangout.util.DensityUtil;

import java.util.List;

public class BusinessClassifyFragment extends BaseLazyFragment {

    private final String MATCH = "1";
    private View mVBusiness;

    @Override
    protected void lazyLoad() {
        hasLoad = true;
        requestData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_business_classify;
    }

    @Override
    protected void initView(View group) {
        registerOnClickListener(R.id.container_search);
        // Kept so the apply entry's visibility can follow the user's business status.
        mVBusiness = registerOnClickListener(R.id.container_business);
        checkApplyBusiness();
    }

    private void checkApplyBusiness() {
        if (UserManager.getInstance().isBusiness()) {
            mVBusiness.setVisibility(View.GONE);
        } else {
            mVBusiness.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-checked each time the fragment becomes visible again, since the user's status can
        // change while it is hidden.
        if (!hidden) {
            checkApplyBusiness();
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.container_search:
                SearchActivity.start(this, SearchActivity.MODE_DO_SEARCH, 0);
                break;
            case R.id.container_business:
                WebActivity.start(getActivity(), HtmlUrl.applyBusiness());
                break;
        }
    }

    @Override
    protected void requestData() {
        super.requestData();
        // Only the first page fills the grid; later pages are ignored.
        XHttp.getInstance().request(XService.getInstance().getService(BusinessService.class).classify(), getActivity(), new HttpPageListener<Category>() {
            @Override
            public void onFirstPage(BasePage<Category> basePage) {
                setCategoryUi(basePage.data);
            }

            @Override
            public void onNextPage(BasePage<Category> basePage) {
            }
        });
    }

    /**
     * Cards span the screen minus 30 dp of margin. On a 1080 px screen at density 3 that is 990
     * px: a MATCH card is full width and 990*360/670 = 531 px tall, and other cards are (990 -
     * 18)/2 = 486 px wide, two per row with 6 dp between. Each call appends cards to whatever the
     * layout already holds.
     */
    public void setCategoryUi(List<Category> list) {
        FlexboxLayout flb = findView(R.id.flb_category);
        int width = DensityUtil.getScreenWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 30);
        int widthB = (width - DensityUtil.dip2px(getActivity(), 6)) / 2;
        FlexboxLayout.LayoutParams paramsA = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.MATCH_PARENT, width * 360 / 670);
        FlexboxLayout.LayoutParams paramsB = new FlexboxLayout.LayoutParams(widthB, FlexboxLayout.LayoutParams.WRAP_CONTENT);
        for (final Category category : list) {
            View view;
            // Code "1" selects the large banner layout; any other code, null included, gets the
            // half-width card.
            if (MATCH.equals(category.code)) {
                view = getLayoutInflater().inflate(R.layout.item_business_classify_match, null);
                view.setLayoutParams(paramsA);
                ImageView ivBg = view.findViewById(R.id.iv_image);
                ImageUtil.setCircleImage(getActivity(), category.image, ivBg, 8);
            } else {
                view = getLayoutInflater().inflate(R.layout.item_business_classify, null);
                ImageView ivBg = view.findViewById(R.id.iv_image);
                // Half-width cards get a Glide transform that rounds only some corners, with an 8
                // dp radius.
                Glide.with(getActivity()).load(category.image).apply(RequestOptions.bitmapTransform(new GlidePartRoundTransform(getActivity(), false, false, true, true, DensityUtil.dip2px(getActivity(), 8)))).into(ivBg);
                view.setLayoutParams(paramsB);
            }
            ((TextView) view.findViewById(R.id.tv_name)).setText(category.name);
            // category is final so the listener can read its id when tapped.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchResultActivity.start(getActivity(), category.id);
                }
            });
            flb.addView(view);
        }
    }
}
