/*
 * Shows one comment as a list header with its replies listed beneath it. It needs the intent
 * extras "id" (the post id) and "data" (the Comment), and mComment is used at once. requestData
 * increments currentPage before each fetch, so a pull-to-refresh or a new reply first resets the
 * page to 0 to reload page 1, and onFirstPage replaces the list. mDynamicService is set inside
 * requestData, and doLike and comment rely on it; initData calls requestData at its end so the
 * field is set before any click. Likes on the header comment change the shown count only after the
 * server accepts them.
 */
package com.ixrania.hangout.module.dynamic;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.holder.VipViewHolder;
import com.ixrania.hangout.adapter.recycleview.CommentAdapter;
import com.ixrania.hangout.api.DynamicService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.Comment;
import com.ixrania.hangout.dialog.CommentInputDialog;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.util.TimeUtil;
import com.ixrania.hangout.view.XDividerItemDecoration;
import com.ixrania.hangout.widget.AvatarGroupView;

import java.util.HashMap;

/**
 * 描述：二级评论页面
 */
public class CommentDetailsActivity extends BaseHeadActivity {

    private CommentAdapter mCommentAdapter;
    private long mDynamicId;
    private Comment mComment;
    private DynamicService mDynamicService;

    @Override
    protected int getLayoutId() {
        return R.layout.act_comment_details;
    }

    @Override
    protected void initData() {
        registerOnClickListener(R.id.container_comment);
        // Defaults to 0 when the caller passes no id.
        mDynamicId = getIntent().getLongExtra("id", 0);
        // The caller must pass the Comment; a missing extra fails on the next line, where its id
        // is read.
        mComment = (Comment) getIntent().getSerializableExtra("data");
        mCommentAdapter = new CommentAdapter(mDynamicId, mComment.id);
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        XDividerItemDecoration dividerItemDecoration = new XDividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_twenty));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(mCommentAdapter);
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared at once rather than when the response arrives.
                swipeRefreshLayout.setRefreshing(false);
                // Reset to 0 because requestData increments before fetching, so page 1 is
                // requested.
                currentPage = 0;
                requestData();
            }
        });

        // The header reuses the comment row layout and holder, so the parent comment looks like a
        // list row.
        View head = getLayoutInflater().inflate(R.layout.item_dynamic_comment, null);
        final VipViewHolder helper = new VipViewHolder(head);
        setHeadUi(helper, mComment);
        mCommentAdapter.addHeaderView(head);

        requestData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.container_comment:
                CommentInputDialog commentInputDialog = new CommentInputDialog(this);
                commentInputDialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<String>() {
                    @Override
                    public void OnConfirmClick(String data) {
                        comment(data);
                    }
                });
                commentInputDialog.show();
                break;
        }
    }

    private void setHeadUi(final VipViewHolder helper, final Comment item) {
        // Padding is cleared so the header row fits flush.
        helper.getView(R.id.root).setPadding(0, 0, 0, 0);
        helper.setText(R.id.tv_name, item.nickName, item.role, item.vipLastDate, null);
        AvatarGroupView avatar = helper.getView(R.id.iv_avatar);
        avatar.setUser(item.userId, item.role, item.avatarAddr, item.vipLastDate, null);
        helper.setText(R.id.tv_content, item.comment);
        helper.setText(R.id.tv_time, TimeUtil.getTimeFormatText(item.createDt));
        helper.setText(R.id.tv_like, String.valueOf(item.giveCount));
        helper.getView(R.id.container_like).setSelected(item.selfGive);
        helper.getView(R.id.container_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLike(helper, v, item);
            }
        });
    }

    private void doLike(final BaseViewHolder helper, final View v, final Comment item) {
        // The view's selected state is read before the request; the action sent is its opposite.
        // Example: selected with giveCount 5 sends action false, and on success the count becomes
        // 4 and selfGive false.
        final boolean selected = v.isSelected();
        HashMap<String, Object> map = new HashMap<>();
        map.put("tid", mDynamicId);
        map.put("action", !selected);
        map.put("commentId", item.id);
        XHttp.getInstance().request(mDynamicService.likeComment(HttpHelper.getJsonBody(map)), this, new HttpListener() {
            @Override
            public void onNextSuccess(Object o) {
                // The count and state change only on success, so a failed request leaves the
                // header as it was.
                item.giveCount = item.giveCount + (selected ? -1 : 1);
                item.selfGive = !selected;
                helper.setText(R.id.tv_like, String.valueOf(item.giveCount));
                helper.getView(R.id.container_like).setSelected(item.selfGive);
            }
        });
    }

    private void comment(String data) {
        // Posts the reply under the parent comment's id.
        XHttp.getInstance().request(mDynamicService.commentSub(mComment.id, data), this, new HttpListener() {
            @Override
            public void onNextSuccess(Object o) {
                // Reloads from page 1 so onFirstPage replaces the list and the new reply appears.
                currentPage = 0;
                requestData();
            }
        });
    }

    @Override
    public void requestData() {
        super.requestData();
        currentPage = currentPage + 1;
        // Assigned on every fetch; doLike and comment read this field.
        mDynamicService = XService.getInstance().getService(DynamicService.class);
        XHttp.getInstance().request(mDynamicService.commentSubList(mDynamicId, mComment.id, currentPage), this, new HttpPageListener<Comment>() {
            @Override
            public void onFirstPage(BasePage<Comment> t) {
                // The first page replaces all rows; the header view stays in place.
                mCommentAdapter.setNewData(t.data);
            }

            @Override
            public void onNextPage(BasePage<Comment> t) {

            }

            @Override
            public void onError(Throwable e) {
                // A failed page is asked for again by the next load-more.
                currentPage--;
                super.onError(e);
            }
        });
    }
}
