/*
 * Lets the user type a keyword or tap an earlier one, and keeps a search history per mode, shown
 * as tappable chips. The start methods put the mode in the "mode" extra and open this screen for a
 * result. initView wires the input, confirm and clear controls. initData then picks the history
 * key, loads the saved list and builds one chip per entry. doSearch records a new keyword and then
 * does one of three things: it returns the keyword to the caller, searches users in the hosted
 * UserFragment, or opens SearchResultActivity. The history list is written back only in onStop.
 */
package com.ixrania.hangout.ui.act;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.module.user.UserFragment;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * 搜索
 */
public class SearchActivity extends BaseHeadActivity {

    /**
     * Returns the chosen keyword to the caller as the "data" result extra and finishes.
     */
    public static final int MODE_FOR_SEARCH = 0;
    /**
     * Opens SearchResultActivity for each search and stays open; it shares the KEY_COMMON history
     * with MODE_FOR_SEARCH.
     */
    public static final int MODE_DO_SEARCH = 1;
    /**
     * Searches users inside an embedded UserFragment and keeps its own history under KEY_USER_ID.
     */
    public static final int MODE_SEARCH_USER = 2;

    /**
     * These preference keys keep the history lists apart, so user searches and general searches
     * never show each other's keywords.
     */
    private final String KEY_COMMON = "search_common";
    private final String KEY_USER_ID = "search_user_id";

    /**
     * History in insertion order; it mirrors the chips in mFlbHistory and is persisted by
     * saveSearch.
     */
    private ArrayList<String> mSearchHistory;
    private String mSearchKey;
    /**
     * One listener is shared by every history chip; it reads the keyword back from the chip's tag.
     */
    private View.OnClickListener listener;
    private FlexboxLayout mFlbHistory;
    private EditText mEdtInput;
    private UserFragment mUserFragment;

    public static void start(Activity act, int mode, int requestCode) {
        Intent starter = new Intent(act, SearchActivity.class);
        starter.putExtra("mode", mode);
        act.startActivityForResult(starter, requestCode);
    }

    public static void start(Fragment fragment, int mode, int requestCode) {
        Intent starter = new Intent(fragment.getContext(), SearchActivity.class);
        starter.putExtra("mode", mode);
        fragment.startActivityForResult(starter, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_search;
    }

    @Override
    protected void initView() {
        super.initView();
        initMode(MODE_FOR_SEARCH);
        registerOnClickListener(R.id.tv_confirm);
        mEdtInput = findViewById(R.id.edt_input);
        registerOnClickListener(R.id.iv_clear);
        mFlbHistory = findViewById(R.id.flb_history);
    }

    @Override
    protected void initData() {
        if (mMode == MODE_FOR_SEARCH || MODE_DO_SEARCH == mMode) {
            mSearchKey = KEY_COMMON;
        } else if (MODE_SEARCH_USER == mMode) {
            mSearchKey = KEY_USER_ID;
            mUserFragment = UserFragment.newInstance(UserFragment.MODE_SEARCH);
            getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, mUserFragment).commit();
        }
        mSearchHistory = PreferenceUtil.getInstance().getSearchHistory(mSearchKey);
        // Must exist before the loop below and before any doSearch call, because createSearchItem
        // attaches it to each chip.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchText = (String) v.getTag();
                doSearch(searchText);
            }
        };
        for (String item : mSearchHistory) {
            createSearchItem(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds one chip, 30dp tall with 15dp horizontal padding (both converted to pixels by
     * DensityUtil) and tagged with its keyword. It is appended at the end of the flex layout, so
     * chips appear in history order.
     */
    private void createSearchItem(String keyword) {
        TextView item = new TextView(this);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtil.dip2px(this, 30)));
        item.setBackgroundResource(R.drawable.bg_search_history_item);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(12);
        item.setTextColor(getResources().getColor(R.color.txt_6));
        item.setText(keyword);
        int padding = DensityUtil.dip2px(this, 15);
        item.setPadding(padding, 0, padding, 0);
        item.setTag(keyword);  //设置tag,用来接收
        item.setOnClickListener(listener);
        mFlbHistory.addView(item);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                String keyword = mEdtInput.getText().toString().trim();
                doSearch(keyword);
                break;
            case R.id.iv_clear:
                // Empties the chips and the list together; the stored history is replaced by the
                // empty list only when onStop calls saveSearch.
                mFlbHistory.removeAllViews();
                mSearchHistory.clear();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saving on every stop also covers keywords added just before finish() in MODE_FOR_SEARCH.
        saveSearch();
    }

    public void saveSearch() {
        PreferenceUtil.getInstance().saveSearchHistory(mSearchKey, mSearchHistory);
    }

    /**
     * Each keyword is recorded once: a repeat keeps its old place and gets no second chip, and
     * empty input is never recorded. For example, searching "tea" twice leaves one "tea" entry.
     */
    private void doSearch(String input) {
        if (!mSearchHistory.contains(input) && !TextUtils.isEmpty(input)) {
            mSearchHistory.add(input);
            createSearchItem(input);
        }
        // Only user mode skips empty input; the other modes pass even an empty string on, as the
        // result extra or as the keyword for SearchResultActivity.
        if (mMode == MODE_FOR_SEARCH) {
            setResult(RESULT_OK, new Intent().putExtra("data", input));
            finish();
        } else if (MODE_SEARCH_USER == mMode) {
            if (!TextUtils.isEmpty(input)) {
                mUserFragment.searchUser(input);
            }
        } else {
            SearchResultActivity.start(this, input);
        }
    }
}
