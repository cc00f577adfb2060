/*
 * Binds the rows of a business's evaluation list and wires three taps on each row. Tapping the row
 * opens the evaluation detail screen with the stored business id. The like container toggles a
 * like through the business service, and the more icon opens a menu whose entries depend on
 * whether the evaluation is the viewer's own. Successful network replies either change the bound
 * item in place and redraw its row, or remove the item from the list.
 */
package com.ixrania.hangout.adapter.recycleview;

import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.holder.EvaluationHolder;
import com.ixrania.hangout.api.BusinessService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.XBaseQuickAdapter;
import com.ixrania.hangout.bean.Evaluation;
import com.ixrania.hangout.dialog.MenuDialog;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.module.report.ReportTypeActivity;
import com.ixrania.hangout.module.user.EvaluationDetailsActivity;
import com.ixrania.hangout.util.DialogUtil;

import java.util.List;

import rx.Observable;

/**
 * 商家评价列表
 */
public class EvaluationAdapter extends XBaseQuickAdapter<Evaluation, EvaluationHolder> {

    /**
     * Used only when opening the detail screen, so every evaluation opens under the same business.
     */
    private long          mBusinessId;
    /**
     * Fetched once when the adapter is built and shared by the delete and like requests.
     */
    private BusinessService mService = XService.getInstance().getService(BusinessService.class);

    public EvaluationAdapter(@Nullable List<Evaluation> data, long businessId) {
        super(R.layout.item_evaluation, data);
        mBusinessId = businessId;
    }

    @Override
    protected void convert(final EvaluationHolder helper, final Evaluation item) {
        // Listeners are set again on every bind because holders are recycled. Each anonymous
        // listener captures the item of this bind, so a reused holder never acts on the item it
        // showed before.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EvaluationDetailsActivity.start(mContext, mBusinessId, item);
            }
        });
        helper.getView(R.id.container_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLike(helper, v, item);
            }
        });
        helper.setUi(mContext, item);
        // Set to visible on every bind, so a recycled holder always shows the more icon.
        helper.getView(R.id.iv_more).setVisibility(View.VISIBLE);
        helper.getView(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(v, item, helper);
            }
        });
    }

    /**
     * Builds a new menu on each tap, with variant 7 for the viewer's own evaluations and 8 for
     * others. The chosen entry comes back as a string resource id, and the switch below matches
     * that id.
     */
    private void showMoreMenu(View v, final Evaluation item, final EvaluationHolder helper) {
        MenuDialog mMenuDialog;
        if (item.mine()) {

            mMenuDialog = new MenuDialog(mContext, 7);
        } else {

            mMenuDialog = new MenuDialog(mContext, 8);
        }
        BaseDialog.OnConfirmClickListener<Integer> mOnConfirmClickListener = new BaseDialog.OnConfirmClickListener<Integer>() {
            @Override
            public void OnConfirmClick(Integer data) {
                // Any id other than the two cases is ignored.
                switch (data) {
                    case R.string.delete_evaluation:
                        // Deleting needs a second confirmation, and the request is sent only from
                        // that dialog's confirm button.
                        DialogUtil.getTwiceConfirmDialog(mContext, R.string.confirm_delete_evaluation, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                XHttp.getInstance().request(mService.deleteEvaluation(item.evalId), mContext, new HttpListener() {
                                    @Override
                                    public void onNextSuccess(Object o) {
                                        // The evaluation's own index is read when the response
                                        // arrives, so rows that moved, or this row reused for
                                        // another evaluation, during the request are still handled
                                        // correctly.
                                        remove(getData().indexOf(item));
                                    }
                                });
                            }
                        }).show();
                        break;
                    case R.string.report_evaluation:
                        ReportTypeActivity.start(mContext, 5, item.evalId);
                        break;
                }
            }
        };
        mMenuDialog.setOnConfirmClickListener(mOnConfirmClickListener);
        mMenuDialog.showLeftAs(v);
    }

    /**
     * The like view's selected state at tap time decides the action. If it is not selected, "like"
     * is sent and the count rises by one; if it is selected, "cancelLike" is sent and the count
     * drops by one. For example, unselected with giveCount 3 sends "like", and on success
     * giveCount becomes 4 and selfGive becomes true. Only the success callback is overridden, so a
     * failed request leaves the item unchanged.
     */
    private void doLike(final BaseViewHolder helper, final View v, final Evaluation item) {
        // Captured before the request, so the reply applies the opposite of the state the user
        // tapped, even if the view has since changed.
        final boolean selected = v.isSelected();
        Observable<BaseData<Object>> observable = mService.likeEvaluation(item.evalId, !selected ? "like" : "cancelLike");
        XHttp.getInstance().request(observable, mContext, new HttpListener() {
            @Override
            public void onNextSuccess(Object o) {
                item.giveCount += !selected ? 1 : -1;
                item.selfGive = !selected;
                // Uses the holder's position when the reply arrives, then rebinds that row from
                // the updated item.
                notifyItemChanged(helper.getAdapterPosition());
            }
        });
    }
}
