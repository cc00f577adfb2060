/*
 * A placeholder panel built in code from an image resource and a hint string resource; registClick
 * also reveals the tv_go text view with its own label and click listener.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrania.hangout.R;

public class XEmptyView extends FrameLayout {
    public XEmptyView(@NonNull Context context,int imgRes,int txtRes) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_emptyview,this,true);
        ImageView iv = findViewById(R.id.iv_image);
        TextView tvHint = findViewById(R.id.tv_hint);
        iv.setImageResource(imgRes);
        tvHint.setText(txtRes);
    }

    /**
     * tv_go keeps the layout's visibility until this is called. Calling it again replaces the text
     * and the listener.
     */
    public void registClick(int txtRes,View.OnClickListener listener){
        TextView tv = findViewById(R.id.tv_go);
        tv.setVisibility(VISIBLE);
        tv.setText(txtRes);
        tv.setOnClickListener(listener);
    }
}
