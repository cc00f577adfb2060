/*
 * Shows a user's profile text, filled by whoever calls setUi with a UserDetails. The fragment
 * makes no request of its own, so lazyLoad only marks it loaded. setUi builds the personal-info
 * block from the non-empty fields and hides the introduction, skills and labels sections when
 * their text is empty. Otherwise it fills those sections' text and tag views, and it ends by
 * formatting the relationship text from its string resource.
 */
package com.ixrania.hangout.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseLazyFragment;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.bean.UserDetails;
import com.ixrania.hangout.widget.XTagShowView;

/**
 * 用户资料
 */
public class UserDataFragment extends BaseLazyFragment {


    @Override
    protected void lazyLoad() {
        // No fetch here; content arrives only through setUi.
        hasLoad = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_user_data;
    }

    @Override
    protected void initView(View inflate) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    public void setUi(UserDetails userDetails) {
        //用户账号
        setText(R.id.tv_account_info, getString(R.string.format_account_info_2, userDetails.userNo));
        //个人信息
        StringBuilder sb = new StringBuilder();
        // One line per non-empty field, each ending in a newline except the signature; e.g. only
        // hometown and career give "hometown line\ncareer line\n".
        if (!TextUtils.isEmpty(userDetails.hometown)) {
            sb.append(getString(R.string.format_hometown, userDetails.hometown)).append("\n");
        }
        if (!TextUtils.isEmpty(User.getEmotionalTxt(userDetails.maritalStatus))) {
            sb.append(getString(R.string.format_emotional, User.getEmotionalTxt(userDetails.maritalStatus))).append("\n");
        }
        if (!TextUtils.isEmpty(userDetails.birthday)) {
            // The birthday is shown as its constellation, not as the date.
            sb.append(getString(R.string.format_constellation, User.getConstellation(userDetails.birthday))).append("\n");
        }
        if (!TextUtils.isEmpty(userDetails.career)) {
            sb.append(getString(R.string.format_profession, userDetails.career)).append("\n");
        }
        if (!TextUtils.isEmpty(userDetails.school)) {
            sb.append(getString(R.string.format_school, userDetails.school)).append("\n");
        }
        if (!TextUtils.isEmpty(userDetails.personalStatus)) {
            // The line is included when personalStatus is non-empty, but its text comes from
            // getSignature().
            sb.append(getString(R.string.format_signature, userDetails.getSignature()));
        }
        setText(R.id.tv_personal_info, sb.toString());
        //个人介绍
        if (TextUtils.isEmpty(userDetails.description)) {
            // Title and body are both hidden, so an empty section leaves no heading.
            findView(R.id.title_introduction).setVisibility(View.GONE);
            findView(R.id.tv_introduction).setVisibility(View.GONE);
        } else {
            setText(R.id.tv_introduction, userDetails.description);
        }
        //我的技能
        if (TextUtils.isEmpty(userDetails.skills)) {
            findView(R.id.title_skills).setVisibility(View.GONE);
            findView(R.id.flv_skills).setVisibility(View.GONE);
        } else {
            XTagShowView xTsvSkills = findViewById(R.id.flv_skills);
            // Old tags are cleared first so that calling setUi again does not stack tags.
            xTsvSkills.removeAllViews();
            xTsvSkills.setTags(userDetails.skills);
        }
        //个性标签
        if (TextUtils.isEmpty(userDetails.labels)) {
            findView(R.id.title_labels).setVisibility(View.GONE);
            findView(R.id.flv_labels).setVisibility(View.GONE);
        } else {
            XTagShowView xTsvLabels = findViewById(R.id.flv_labels);
            xTsvLabels.removeAllViews();
            xTsvLabels.setTags(userDetails.labels);
        }

        //其他信息
        setText(R.id.tv_other_info, getString(R.string.format_other_info,getString(UserDetails.getRelationTxt(userDetails.relationship))));
    }
}
