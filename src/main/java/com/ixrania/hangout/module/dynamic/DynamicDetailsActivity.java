/*
 * Shows one post as a list header, an optional header of users who liked it, and its comments in
 * pages with load-more. The user can comment, like the post, and from the title menu delete their
 * own post or report someone else's. mResult collects POSITION, LIKE and COMMENT as they change,
 * and finish returns it with RESULT_OK unless the post was deleted, in which case RESULT_DELETE
 * has already been set. requestData reloads the post and restarts the comments at page 1;
 * requestComment advances one page per call.
 */
package com.ixrania.hangout.module.dynamic;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.holder.DynamicHolder;
import com.ixrania.hangout.adapter.recycleview.CommentAdapter;
import com.ixrania.hangout.api.DynamicService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.Comment;
import com.ixrania.hangout.bean.Dynamic;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.dialog.CommentInputDialog;
import com.ixrania.hangout.dialog.MenuDialog;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.http.datamodule.BasePageData;
import com.ixrania.hangout.module.report.ReportTypeActivity;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.view.PileGroup;
import com.ixrania.hangout.view.XDividerItemDecoration;
import com.ixrania.hangout.widget.AvatarGroupView;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Observable;

/**
 * 描述：动态详情页面
 */
public class DynamicDetailsActivity extends BaseHeadActivity {

    /**
     * Result code for a deleted post. The delete path sets isDelete so finish does not overwrite
     * this code with RESULT_OK.
     */
    public static final int RESULT_DELETE = 100;

    private DynamicHolder mDynamicHolder;
    private View mHead;
    private View mHeadLikes;
    private View mVBottom;

    private CommentInputDialog mCommentInputDialog;
    private DynamicService mDynamicService;
    private CommentAdapter mCommentAdapter;
    private long mId;

    /**
     * Built up during the page's life and handed back to the caller in finish or on delete.
     */
    private Intent mResult = new Intent();
    private boolean isDelete = false;

    @Override
    protected int getLayoutId() {
        return R.layout.act_dynamic_details;
    }

    @Override
    protected void initData() {
        mId = getIntent().getLongExtra("id", 0);
        // The caller's POSITION is echoed back, defaulting to 0, so the caller can find the
        // matching row.
        mResult.putExtra("POSITION", getIntent().getIntExtra("POSITION", 0));
        mHead = getLayoutInflater().inflate(R.layout.item_dynamic, null);
        mDynamicHolder = new DynamicHolder(mHead);
        mCommentAdapter = new CommentAdapter(new ArrayList<Comment>(), CommentAdapter.MODE_DYNAMIC_DETAILS, mId);
        // The post header is added first; the likes header is later inserted at index 1 so it sits
        // just below the post.
        mCommentAdapter.addHeaderView(mHead);
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        XDividerItemDecoration dividerItemDecoration = new XDividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_twenty));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(mCommentAdapter);
        mCommentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Each load-more fetches the next page after currentPage.
                requestComment();
            }
        }, recyclerView);
        // This library call stops load-more from firing when the first page does not fill the
        // screen.
        mCommentAdapter.disableLoadMoreIfNotFullPage();

        // requestData sets mDynamicService, which comment and doLike use later.
        requestData();

        // The returned view is kept so the comment icon in the header can forward its click to
        // this bar.
        mVBottom = registerOnClickListener(R.id.container_comment);

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                // This restarts paging, since requestData resets currentPage before loading
                // comments.
                requestData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.container_comment:
                // The dialog is created once and reused, so comment can clear the same instance
                // after a successful post.
                if (mCommentInputDialog == null) {
                    mCommentInputDialog = new CommentInputDialog(this);
                    mCommentInputDialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<String>() {
                        @Override
                        public void OnConfirmClick(String data) {
                            comment(data);
                        }
                    });
                }
                mCommentInputDialog.show();
                break;
        }
    }

    private void comment(String content) {
        XHttp.getInstance().request(mDynamicService.commentDynamic(mId, content), this, new HttpListener() {
            @Override
            public void onNextSuccess(Object o) {
                mCommentInputDialog.clear();
                // Reset so requestComment loads page 1, and onFirstPage replaces the list and
                // updates the comment count.
                currentPage = 0;
                requestComment();
                XToast.showShort(R.string.comment_success);
            }
        });
    }

    @Override
    public void requestData() {
        super.requestData();
        mDynamicService = XService.getInstance().getService(DynamicService.class);
        requestDynamic();
        // The post and the first comment page are requested independently, so either may arrive
        // first.
        currentPage = 0;
        requestComment();
    }

    private void requestDynamic() {
        Observable<BaseData<Dynamic>> observable = mDynamicService.dynamicDetails(getIntent().getLongExtra("id", 0));
        XHttp.getInstance().request(observable, this, new HttpListener<Dynamic>() {
            @Override
            public void onNextSuccess(final Dynamic dynamic) {
                setHeadUi(dynamic);
                mResult.putExtra("LIKE", dynamic.giveCount);
                // The menu listener is attached only once the details have loaded, so the menu
                // always acts on a loaded post.
                mXTitleView.addRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMoreMenu(v, dynamic, mDynamicHolder);
                    }
                });
            }
        });
    }

    private void setHeadUi(final Dynamic item) {
        mDynamicHolder.setBaseUi(this, item, 0);
        mDynamicHolder.getView(R.id.ll_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the header's comment icon acts as if the bottom bar were clicked,
                // opening the same input dialog.
                mVBottom.performClick();
            }
        });

        //--------点赞--------
        mDynamicHolder.getView(R.id.container_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLike(mDynamicHolder, v, item);
            }
        });

        // The likes header is inserted only the first time likes are non-empty. The mHeadLikes
        // check stops a second insert on refresh; with no likes left it is hidden.
        if (item.likes != null && item.likes.size() > 0) {
            // Only the first time likes appear is the header inflated and inserted; later
            // refreshes reuse it.
            if (mHeadLikes == null) {
                mHeadLikes = LayoutInflater.from(this).inflate(R.layout.head_dynamic_likes, null);
                mCommentAdapter.addHeaderView(mHeadLikes, 1);
            }
            PileGroup pileGroup = mHeadLikes.findViewById(R.id.pg);
            // Old avatars are cleared first so a refresh does not stack duplicates.
            pileGroup.removeAllViews();
            for (int i = 0; i < item.likes.size(); i++) {
                AvatarGroupView iv = new AvatarGroupView(this, 30);
                User user = item.likes.get(i);
                iv.setUser(user, null);
                pileGroup.addView(iv);
            }
            ((TextView) mHeadLikes.findViewById(R.id.tv_number)).setText(getString(R.string.format_likes, item.giveCount));
            mHeadLikes.setVisibility(View.VISIBLE);
        } else if (mHeadLikes != null) {
            mHeadLikes.setVisibility(View.GONE);
        }
    }

    private void showMoreMenu(View v, Dynamic item, DynamicHolder helper) {
        //菜单 - 自己的动态可删除，他人的动态可举报
        MenuDialog dialog;
        if (item.mine()) {
            dialog = new MenuDialog(this, 3);
        } else {
            dialog = new MenuDialog(this, 2);
        }

        BaseDialog.OnConfirmClickListener<Integer> listener = new BaseDialog.OnConfirmClickListener<Integer>() {
            @Override
            public void OnConfirmClick(Integer data) {
                // The value passed back is the string resource id of the chosen menu entry.
                switch (data) {
                    case R.string.delete_dynamic:
                        // Deletion asks for a second confirmation before the request is sent.
                        DialogUtil.getTwiceConfirmDialog(DynamicDetailsActivity.this, R.string.confirm_delete_dynamic,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        XHttp.getInstance().request(mDynamicService.deleteDynamic(item.id), DynamicDetailsActivity.this, new HttpListener() {
                                            @Override
                                            public void onNextSuccess(Object o) {
                                                // The result is set, and isDelete marked, before
                                                // finish, so finish keeps RESULT_DELETE.
                                                DynamicDetailsActivity.this.setResult(RESULT_DELETE, mResult);
                                                isDelete = true;
                                                DynamicDetailsActivity.this.finish();
                                            }
                                        });
                                    }
                                }).show();
                        break;
                    case R.string.report_dynamic:
                        ReportTypeActivity.start(DynamicDetailsActivity.this, 2, item.id);
                        break;
                }
            }
        };
        dialog.setOnConfirmClickListener(listener);
        dialog.showLeftAs(v);
    }

    private void doLike(final BaseViewHolder helper, final View v, final Dynamic item) {
        // Read before the request so the toggle is based on the state at click time. Example:
        // unselected with giveCount 7 sends action true, and on success the count becomes 7 + 1 =
        // 8 and the view is selected.
        final boolean selected = v.isSelected();
        HashMap<String, Object> map = new HashMap<>();
        map.put("tid", item.id);
        map.put("action", !selected);
        XHttp.getInstance().request(mDynamicService.like(HttpHelper.getJsonBody(map)), this, new HttpListener() {
            @Override
            public void onNextSuccess(Object o) {
                item.giveCount = item.giveCount + (selected ? -1 : 1);
                helper.setText(R.id.tv_like, String.valueOf(item.giveCount));
                item.selfGive = !selected;
                v.setSelected(!selected);
                // The updated count is also stored for the caller.
                mResult.putExtra("LIKE", item.giveCount);
            }
        });
    }

    public void requestComment() {
        // Advanced before the request, so after a reset to 0 this asks for page 1.
        currentPage = currentPage + 1;
        mDynamicService = XService.getInstance().getService(DynamicService.class);
        Observable<BasePageData<Comment>> observable = mDynamicService.commentList(getIntent().getLongExtra("id", 0), currentPage);
        XHttp.getInstance().request(observable, this, new HttpPageListener<Comment>() {
            @Override
            public void onFirstPage(BasePage<Comment> t) {
                mCommentAdapter.setNewData(t.data);
                // The total from the first page updates both the header's comment count and the
                // result for the caller.
                mDynamicHolder.setCommentCount(t.totalCount);
                mResult.putExtra("COMMENT", t.totalCount);
            }

            @Override
            public void onNextPage(BasePage<Comment> t) {
                // Later pages are appended after the existing rows.
                mCommentAdapter.addData(t.data);
            }

            @Override
            public void onError(Throwable e) {
                // A failed page is asked for again by the next load-more.
                currentPage--;
                super.onError(e);
            }
        });
    }

    @Override
    public void finish() {
        // A deleted post already set RESULT_DELETE, which is left as it is.
        if (!isDelete) {
            setResult(RESULT_OK, mResult);
        }
        super.finish();
    }
}
