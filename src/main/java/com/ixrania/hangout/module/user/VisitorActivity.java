/*
 * Hosts the visitor list as a UserFragment in MODE_VISIT and lets the user switch stealth visiting
 * from the title's right button. The button opens a confirmation dialog with a checkbox; the
 * dialog is built once and reused, and its box is set from the saved setting each time it opens.
 * Confirming writes the choice into the Setting held by UserManager and sends the whole object to
 * the server.
 */
package com.ixrania.hangout.module.user;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.Setting;
import com.ixrania.hangout.dialog.ComAlertDialog;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.XToast;

public class VisitorActivity extends BaseHeadActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.act_visitor;
    }

    @Override
    protected void initData() {
        UserFragment fragment = UserFragment.newInstance(UserFragment.MODE_VISIT);
        getSupportFragmentManager().beginTransaction().add(R.id.container_fragment, fragment).commit();

        mXTitleView.addRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    private ComAlertDialog mComAlertDialog;

    private void show() {
        // The dialog is built on the first tap; later taps reuse it.
        if (null == mComAlertDialog) {
            mComAlertDialog = DialogUtil.getTwiceConfirmBuilder(VisitorActivity.this,
                    R.string.hint_open_vip_cloaking_visitor,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Setting setting = UserManager.getInstance().getSetting();

                            //设置
                            boolean checked = mComAlertDialog.isChecked();
                            // A checked box stores 1 and an unchecked box stores null, not 0. The
                            // field is changed on the shared Setting before the request is sent.
                            setting.vipStealthVisiting = checked ? 1 : null;
                            // hintRes is final so the success callback can show the message that
                            // matches the chosen state.
                            final int hintRes = checked ? R.string.cloaking_visitor_opend :
                                    R.string.cloaking_visitor_closed;
                            //请求更改
                            XHttp.getInstance().request(XService.getInstance().getService(UserService.class).vipSet
                                    (HttpHelper.getJsonBody(setting)), new HttpListener() {
                                @Override
                                public void onNextSuccess(Object o) {
                                    XToast.showShort(hintRes);
                                }
                            });
                        }
                    }
            ).registerCheckBox(R.string.open_cloaking_visite, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //开启时检查会员状态
                    if (isChecked && !UserManager.getInstance().checkVip(VisitorActivity.this,
                            R.string.hint_open_vip_cloaking_visit)) {
                        //不是会员，取消
                        buttonView.setChecked(false);
                        mComAlertDialog.dismiss();
                    }
                }
            }).create();
        }
        // Syncs the box with the saved setting before every show, which drops any unconfirmed
        // change from an earlier opening.
        mComAlertDialog.check(UserManager.getInstance().getSetting().vipStealthVisiting());
        mComAlertDialog.show();
    }
}
