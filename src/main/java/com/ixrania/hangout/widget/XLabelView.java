/*
 * A row of profile tags: a sex/age view, a relationship status, a constellation derived from the
 * birthday, and a profession. setData(User) unpacks the user and passes the fields to the
 * four-argument setData, which hides the status and profession tags when their text is empty. The
 * static setAgeSexUi fills a sex/age badge inside any view that contains container_sex_age, iv_sex
 * and tv_age.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.util.XCommonUtil;

public class XLabelView extends LinearLayout {
    private TextView mTvAffection;
    private TextView mTvConstellation;
    private TextView mTvProfession;
    private XSexView mXSexView;
    public XLabelView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_label_group,this,true);
        mTvAffection = findViewById(R.id.tv_affection);
        mTvConstellation = findViewById(R.id.tv_constellation);
        mTvProfession = findViewById(R.id.tv_profession);
        mXSexView  = findViewById(R.id.x_sex_view);
    }

    public void setData(User data){
        String birthday = data.birthday;
        int gender = data.gender;
        int maritalStatus = data.maritalStatus;
        String career = data.career;
        setData(birthday, gender, maritalStatus, career);
    }

    public void setData(String birthday, int gender, int maritalStatus, String career) {
        mXSexView.setData(birthday,gender);
        String emotionalTxt = User.getEmotionalTxt(maritalStatus);
        if (TextUtils.isEmpty(emotionalTxt)){
            mTvAffection.setVisibility(GONE);
        }
        else {
            mTvAffection.setVisibility(VISIBLE);
            mTvAffection.setText(emotionalTxt);
        }
        // The birthday is expected as year-month-day with numeric parts, and Integer.valueOf
        // throws on a part that is not numeric. Example: "1990-07-15" passes month 7 and day 15 to
        // getConstellation. Any other shape leaves the constellation text as it was.
        if (birthday != null){
            String[] ss = birthday.split("-");
            if (ss.length == 3) {
                int year = Integer.valueOf(ss[0]);
                int month = Integer.valueOf(ss[1]);
                int day = Integer.valueOf(ss[2]);
                mTvConstellation.setText(XCommonUtil.getConstellation(month,day));
            }
        }
        if (TextUtils.isEmpty(career)){
            mTvProfession.setVisibility(GONE);
        }
        else {
            mTvProfession.setVisibility(VISIBLE);
            mTvProfession.setText(career);
        }
    }

    public static void setAgeSexUi(View view,int gender,String birthday){
        View ll = view.findViewById(R.id.container_sex_age);
        // Gender 0 makes the badge INVISIBLE, so it still takes up its space. Gender 1 shows the
        // white man icon. Any other non-zero value shows the women icon, and only 2 also sets the
        // container selected.
        if (gender == 0){
            ll.setVisibility(View.INVISIBLE);
        }
        else {
            ll.setVisibility(View.VISIBLE);
            ImageView mIvSex = view.findViewById(R.id.iv_sex);
            mIvSex.setImageResource(gender == 1 ? R.drawable.icon_man_white : R.drawable.icon_women_white);
            ll.setSelected(gender == 2);
        }
        TextView mTvAge = view.findViewById(R.id.tv_age);
        // An empty birthday shows age 0, while a non-empty one that does not split into three
        // parts leaves tv_age unchanged. Example: "2000-01-01" passes year 2000, month 1 and day 1
        // to getAge.
        if (!TextUtils.isEmpty(birthday)){
            String[] ss = birthday.split("-");
            if (ss.length == 3) {
                int year = Integer.valueOf(ss[0]);
                int month = Integer.valueOf(ss[1]);
                int day = Integer.valueOf(ss[2]);
                mTvAge.setText(XCommonUtil.getAge(year,month,day) + "");
            }
        }
        else
            mTvAge.setText("0");
    }
}
