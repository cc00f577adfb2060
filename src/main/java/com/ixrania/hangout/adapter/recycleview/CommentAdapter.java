/*
 * Shows a list of Comment objects as rows for one of three screens, chosen by the mode constant,
 * and connects each row's click, long-press and like button to server calls through
 * DynamicService. convert sets the listeners on every bind and setCommentBaseInfo fills the shared
 * name, avatar, text, time and like views. The menu, reply and like helpers send requests through
 * XHttp and, on success, either change the Comment in place and refresh its row or remove it. In
 * dynamic-details mode a row also embeds a view for its first sub-comment, and that inflated view
 * is reused across binds. The mode and ids are fixed when the adapter is built and every handler
 * reads them.
 */
package com.ixrania.hangout.adapter.recycleview;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.adapter.holder.VipViewHolder;
import com.ixrania.hangout.api.DynamicService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.XBaseQuickAdapter;
import com.ixrania.hangout.bean.Comment;
import com.ixrania.hangout.dialog.CommentInputDialog;
import com.ixrania.hangout.dialog.MenuCenterDialog;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.module.dynamic.CommentDetailsActivity;
import com.ixrania.hangout.module.report.ReportTypeActivity;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.TimeUtil;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.widget.AvatarGroupView;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class CommentAdapter extends XBaseQuickAdapter<Comment, VipViewHolder> {
    /**
     * 动态详情
     */
    public static final int MODE_DYNAMIC_DETAILS = 0;
    /**
     * 动态评论详情
     */
    public static final int MODE_COMMENT_DETAILS = 1;
    /**
     * 测评详情
     */
    public static final int MODE_EVALUATION_DETAILS = 2;
    /**
     * Looked up once per adapter from XService and reused for every delete, reply and like
     * request.
     */
    private DynamicService mDynamicService;
    /**
     * Set only by a constructor; it chooses the row layout, the left padding, which gestures act
     * and which like endpoint is called.
     */
    private int mMode;
    /**
     * Sent as "tid" in every like request; the dynamic-details click reads its id from the hosting
     * Activity's intent instead.
     */
    private long mDynamicId;
    /**
     * Set only by the two-id constructor and otherwise 0; in comment-details mode it is the parent
     * id used for every row's menu and like.
     */
    private long mCommentId;

    /**
     * Any mode other than MODE_DYNAMIC_DETAILS gets the sub-comment layout, so evaluation details
     * uses item_comment_sub too.
     */
    public CommentAdapter(@Nullable List<Comment> data, int mode, long dynamicId) {
        super(mode == MODE_DYNAMIC_DETAILS ? R.layout.item_dynamic_comment : R.layout.item_comment_sub, data);
        mMode = mode;
        mDynamicService = XService.getInstance().getService(DynamicService.class);
        mDynamicId = dynamicId;
    }

    /**
     * Always comment-details mode, with no initial data list passed to the base adapter.
     */
    public CommentAdapter(long dynamicId, long commentId) {
        super(R.layout.item_comment_sub, null);
        mMode = MODE_COMMENT_DETAILS;
        mDynamicService = XService.getInstance().getService(DynamicService.class);
        mDynamicId = dynamicId;
        mCommentId = commentId;
    }

    @Override
    protected VipViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // The 50 dp indent is converted to pixels by DensityUtil and applied once per created
        // holder, not on each bind, for every mode except dynamic details.
        VipViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        if (mMode != MODE_DYNAMIC_DETAILS) {
            holder.getView(R.id.root).setPadding(DensityUtil.dip2px(mContext, 50), 0, 0, 0);
        }
        return holder;
    }

    /**
     * Runs on every bind, so each listener set here replaces the one a recycled view held and
     * captures the current item and holder.
     */
    @Override
    protected void convert(final VipViewHolder helper, final Comment item) {
        // 评论点击
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMode == MODE_DYNAMIC_DETAILS) {
                    // Sends the whole comment as "data" and the hosting Activity's "id" extra,
                    // which is 0 if absent; the cast needs mContext to be an Activity.
                    mContext.startActivity(new Intent(mContext, CommentDetailsActivity.class)
                            .putExtra("data", item)
                            .putExtra("id", ((Activity) mContext).getIntent().getLongExtra("id", 0)));

                } else if (MODE_COMMENT_DETAILS == mMode) {
                    // In comment-details mode a plain click opens the menu instead of navigating,
                    // with mCommentId as the parent id for every row.
                    showSubCommentMenu(mCommentId, item, new HttpListener() {
                        @Override
                        public void onNextSuccess(Object o) {
                            // The comment's own data index, read when the response arrives, so
                            // a row reused for another comment meanwhile removes the right one.
                            remove(getData().indexOf(item));
                        }
                    });
                }
            }
        });
        // 评论长按
        helper.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only dynamic-details mode shows a menu, but true is returned in all modes, so
                // the long-press is consumed in each of them.
                if (mMode == MODE_DYNAMIC_DETAILS) {
                    showCommentMenu(item, new HttpListener() {
                        @Override
                        public void onNextSuccess(Object o) {
                            remove(getData().indexOf(item));
                        }
                    });
                }
                return true;
            }
        });
        setCommentBaseInfo(helper, item);
        helper.getView(R.id.container_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comment-details rows are sub-comments of mCommentId and go to the sub-like
                // request; the other two modes use doLike.
                if (MODE_COMMENT_DETAILS == mMode) {
                    doSubLike(helper, v, mCommentId, item);
                } else {
                    doLike(helper, v, item);
                }
            }
        });
        if (mMode == MODE_DYNAMIC_DETAILS) {
            // Only the first sub-comment is shown inline, whatever the list size.
            if (item.subComment != null && item.subComment.size() > 0) {
                helper.getView(R.id.container_sub).setVisibility(View.VISIBLE);
                LinearLayout ll = helper.getView(R.id.container_sub);
                View inflate;
                // Reusing the single child keeps rebinds of a recycled row from stacking extra
                // inflated views.
                if (ll.getChildCount() == 0) {
                    inflate = LayoutInflater.from(mContext).inflate(R.layout.item_comment_sub, null);
                    ll.addView(inflate);
                } else {
                    inflate = ll.getChildAt(0);
                }
                final Comment sub = item.subComment.get(0);
                inflate.findViewById(R.id.container_like).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The outer holder is passed, so a successful like refreshes the whole
                        // parent row, which rebinds the embedded view from sub.
                        doSubLike(helper, v, item.id, sub);
                    }
                });
                // Wraps the embedded view only to use the holder's setters; the adapter does not
                // track this holder.
                VipViewHolder holder = new VipViewHolder(inflate);
                setCommentBaseInfo(holder, sub);
                inflate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubCommentMenu(item.id, sub, new HttpListener() {
                            @Override
                            public void onNextSuccess(Object o) {
                                // Deleting the shown sub-comment drops it from the local list, so
                                // the next bind shows the next one or hides the container.
                                item.subComment.remove(sub);
                                notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else {
                // The container is hidden but keeps any child it already has, which is reused if a
                // later item has sub-comments.
                helper.getView(R.id.container_sub).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 子评论 menu
     */
    private void showSubCommentMenu(final long commentId, final Comment sub, final HttpListener delete) {
        // The menu variant depends on whether UserManager.checkSelf matches the sub-comment's
        // author; the chosen item arrives as its string resource id, and ids not listed below do
        // nothing.
        MenuCenterDialog dialog = new MenuCenterDialog(mContext, UserManager.getInstance().checkSelf(sub.userId) ? 5 : 6);
        dialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<Integer>() {
            @Override
            public void OnConfirmClick(Integer data) {
                switch (data) {
                    case R.string.reply:
                        CommentInputDialog dialog = new CommentInputDialog(mContext, "回复 " + sub.nickName);
                        dialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<String>() {
                            @Override
                            public void OnConfirmClick(String data) {
                                // The reply goes under the commentId given to this menu, which is
                                // the parent comment rather than the sub-comment.
                                reply(commentId, sub, data);
                            }
                        });
                        dialog.show();
                        break;
                    case R.string.report:
                        ReportTypeActivity.start(mContext, 6, sub.id);
                        break;
                    case R.string.delete:
                        // The delete listener runs only when the request succeeds, so the caller's
                        // local removal waits for the server.
                        XHttp.getInstance().request(mDynamicService.deleteSubComment(sub.id), mContext, delete);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 评论长按 menu
     */
    private void showCommentMenu(final Comment comment, final HttpListener delete) {
        // Same menu choice as the sub-comment menu, keyed on the top-level comment's author.
        MenuCenterDialog dialog = new MenuCenterDialog(mContext, UserManager.getInstance().checkSelf(comment.userId) ? 5 : 6);
        dialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<Integer>() {
            @Override
            public void OnConfirmClick(Integer data) {
                switch (data) {
                    case R.string.reply:
                        CommentInputDialog dialog = new CommentInputDialog(mContext);
                        dialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<String>() {
                            @Override
                            public void OnConfirmClick(String data) {
                                // Replying to a top-level comment posts a new sub-comment; the
                                // list is not updated locally.
                                comment(comment, data);
                            }
                        });
                        dialog.show();
                        break;
                    case R.string.report:
                        ReportTypeActivity.start(mContext, 6, comment.id);
                        break;
                    case R.string.delete:
                        XHttp.getInstance().request(mDynamicService.deleteComment(comment.id), mContext, delete);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 回复评论
     */
    private void comment(Comment comment, String data) {
        // Success only shows a toast; the new sub-comment appears after the data is reloaded
        // elsewhere.
        XHttp.getInstance().request(mDynamicService.commentSub(comment.id, data), mContext, new HttpListener() {
            @Override
            public void onNextSuccess(Object o) {
                XToast.showShort(R.string.comment_success);
            }
        });
    }

    /**
     * 回复回复
     */
    private void reply(long commentId, Comment subComment, String data) {
        // Sends the parent comment id, the replied sub-comment's id and its author's id with the
        // text; success only shows a toast and leaves the list unchanged.
        XHttp.getInstance().request(mDynamicService.replyComment(commentId, subComment.id, data, subComment.userId), mContext, new HttpListener() {
            @Override
            public void onNextSuccess(Object o) {
                XToast.showShort(R.string.reply_success);
            }
        });
    }

    /**
     * 设置基本信息
     */
    private void setCommentBaseInfo(VipViewHolder helper, Comment item) {
        // nickName, role,vipLastDate, now
        helper.setText(R.id.tv_name, item.nickName, item.role, item.vipLastDate, serverTime);
        AvatarGroupView avatar = helper.getView(R.id.iv_avatar);
        avatar.setUser(item.userId, item.role, item.avatarAddr, item.vipLastDate, serverTime);
        // A null replyUserId marks a direct comment; otherwise the text is built from
        // R.string.format_comment_reply with the replied user's nickname.
        if (item.replyUserId == null) {
            helper.setText(R.id.tv_content, item.comment);
        } else {
            helper.setText(R.id.tv_content, mContext.getString(R.string.format_comment_reply, item.replyNickname, item.comment));
        }
        helper.setText(R.id.tv_time, TimeUtil.getTimeFormatText(item.createDt));
        helper.setText(R.id.tv_like, String.valueOf(item.giveCount));
        // The selected state set here is what doLike and doSubLike read back as the current like
        // state.
        helper.getView(R.id.container_like).setSelected(item.selfGive);
    }

    /**
     * 评论点赞
     */
    private void doLike(final BaseViewHolder helper, View v, final Comment item) {
        // The request asks for the opposite of the current state; with selected false and
        // giveCount 3, success makes giveCount 4 and selfGive true, and the rebind marks the
        // button selected.
        final boolean selected = v.isSelected();
        if (MODE_EVALUATION_DETAILS == mMode) {
            // Evaluation comments use a different endpoint that takes the action as the string
            // "cancel" or "like" instead of a JSON body.
            Observable<BaseData<Object>> observable = mDynamicService.likeEvComment(selected ? "cancel" : "like", item.id);
            XHttp.getInstance().request(observable, mContext, new HttpListener() {
                @Override
                public void onNextSuccess(Object o) {
                    item.giveCount += !selected ? 1 : -1;
                    item.selfGive = !selected;
                    notifyItemChanged(helper.getAdapterPosition());
                }
            });
        } else {
            // The JSON body holds tid, a boolean action that is true to like, and the comment id,
            // and HttpHelper.getJsonBody converts it.
            HashMap<String, Object> map = new HashMap<>();
            map.put("tid", mDynamicId);
            map.put("action", !selected);
            map.put("commentId", item.id);
            XHttp.getInstance().request(mDynamicService.likeComment(HttpHelper.getJsonBody(map)), mContext,
                    new HttpListener() {
                        @Override
                        public void onNextSuccess(Object o) {
                            item.giveCount += !selected ? 1 : -1;
                            item.selfGive = !selected;
                            // The position is read when the response arrives, so the row that now
                            // holds this comment is refreshed.
                            notifyItemChanged(helper.getAdapterPosition());
                        }
                    });
        }
    }

    /**
     * 子评论点赞
     */
    private void doSubLike(final BaseViewHolder helper, View v, final long commentId, final Comment sub) {
        // The same toggle as doLike but with subCommentId added; commentId is the parent. For
        // embedded sub-comments helper is the parent row, so that whole row is refreshed.
        final boolean selected = v.isSelected();
        HashMap<String, Object> map = new HashMap<>();
        map.put("tid", mDynamicId);
        map.put("action", !selected);
        map.put("commentId", commentId);
        map.put("subCommentId", sub.id);
        XHttp.getInstance().request(mDynamicService.likeCommentSub(HttpHelper.getJsonBody(map)), mContext,
                new HttpListener() {
                    @Override
                    public void onNextSuccess(Object o) {
                        sub.giveCount += !selected ? 1 : -1;
                        sub.selfGive = !selected;
                        notifyItemChanged(helper.getAdapterPosition());
                    }
                });
    }

}
