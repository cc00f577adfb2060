/*
 * Shows one evaluation with its comment thread and lets the user like it or post a comment. start
 * passes a seller id and an Evaluation as extras, and initData reads them and calls requestData.
 * requestData fetches the details by that id and the evaluation's evalId, binds the result into a
 * header row through setHeadUi and replaces the comment list below it. A like updates the header
 * in place only after the server answers, while a successful comment calls requestData again so
 * the header and comments both reload. mService and mEvaluation must be set before requestData
 * runs.
 */
package com.ixrania.hangout.module.user;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.holder.EvaluationHolder;
import com.ixrania.hangout.adapter.recycleview.CommentAdapter;
import com.ixrania.hangout.api.BusinessService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.Evaluation;
import com.ixrania.hangout.bean.EvaluationDetails;
import com.ixrania.hangout.dialog.CommentInputDialog;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.util.XToast;

import java.util.ArrayList;

import rx.Observable;

/**
 * 评价详情
 */
public class EvaluationDetailsActivity extends BaseHeadActivity {

    /**
     * Seller id, sent as sellerId with comments and as the first argument of the details request;
     * it is 0 when the extra is absent.
     */
    private long mId;
    /**
     * Only its evalId is used; the header shows the freshly fetched details instead of this
     * object.
     */
    private Evaluation mEvaluation;
    private BusinessService mService;

    private CommentAdapter mCommentAdapter;
    private EvaluationHolder mHeadHolder;

    public static void start(Context context, long id, Evaluation evaluation) {
        Intent starter = new Intent(context, EvaluationDetailsActivity.class);
        starter.putExtra("id", id);
        starter.putExtra("data", evaluation);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_evaluation_details;
    }

    @Override
    protected void initView() {
        super.initView();

        // Starts empty; requestData fills it with setNewData once the details arrive.
        mCommentAdapter = new CommentAdapter(new ArrayList(), CommentAdapter.MODE_EVALUATION_DETAILS, 0);
        RecyclerView recyclerView = findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_twenty));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(mCommentAdapter);

        // The header is inflated once and kept in mHeadHolder, so each reload rebinds the same
        // view rather than adding another header.
        View headView = getLayoutInflater().inflate(R.layout.item_evaluation, null);
        mHeadHolder = new EvaluationHolder(headView);
        mCommentAdapter.addHeaderView(headView);

        registerOnClickListener(R.id.container_comment);
    }

    @Override
    protected void initData() {
        mId = getIntent().getLongExtra("id", 0);
        mEvaluation = (Evaluation) getIntent().getSerializableExtra("data");
        mService = XService.getInstance().getService(BusinessService.class);
        requestData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.container_comment:
                CommentInputDialog dialog = new CommentInputDialog(this);
                dialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<String>() {
                    @Override
                    public void OnConfirmClick(String data) {
                        comment(data);
                    }
                });
                dialog.show();
                break;
        }
    }

    @Override
    public void requestData() {
        super.requestData();
        XHttp.getInstance().request(mService.evaluationDetails(mId, mEvaluation.evalId), this, new HttpListener<EvaluationDetails>() {

            @Override
            public void onNextSuccess(final EvaluationDetails evaluationDetails) {
                // EvaluationDetails is passed where an Evaluation is expected, so the like handler
                // works on the fetched object, and a later reload replaces it.
                setHeadUi(mHeadHolder, evaluationDetails);
                mCommentAdapter.setNewData(evaluationDetails.comments);
            }
        });
    }

    private void setHeadUi(final EvaluationHolder helper, final Evaluation item) {
        helper.getView(R.id.container_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLike(helper, v, item);
            }
        });
        helper.setUi(this, item);
    }

    private void doLike(final BaseViewHolder helper, final View v, final Evaluation item) {
        // The view's selected state stands for "already liked": selected sends cancelLike,
        // unselected sends like.
        final boolean selected = v.isSelected();
        Observable<BaseData<Object>> observable = mService.likeEvaluation(item.evalId, !selected ? "like" : "cancelLike");
        XHttp.getInstance().request(observable, this, new HttpListener() {
            @Override
            public void onNextSuccess(Object o) {
                // The counter and flag change only after the server succeeds; e.g. giveCount 5 and
                // not selected becomes 6 and selected, and a second tap sends cancelLike and goes
                // back to 5.
                item.giveCount += !selected ? 1 : -1;
                item.selfGive = !selected;
                helper.setText(R.id.tv_like, String.valueOf(item.giveCount));
                helper.getView(R.id.container_like).setSelected(item.selfGive);
            }
        });
    }

    private void comment(String data) {
        JSONObject o = new JSONObject();
        // The body carries the seller id, the evaluation id and the typed text, and is sent as
        // JSON through HttpHelper.getJsonBody.
        o.put("sellerId", mId);
        o.put("evalId", mEvaluation.evalId);
        o.put("comment", data);
        XHttp.getInstance().request(mService.commentEvaluation(HttpHelper.getJsonBody(o)), this, new HttpListener(){
            @Override
            public void onNextSuccess(Object o) {
                XToast.showShort(R.string.comment_success);
                // Reloads the whole detail so the new comment appears in the list.
                requestData();
            }
        });
    }
}
