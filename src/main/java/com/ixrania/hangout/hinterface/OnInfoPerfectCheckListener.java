/*
 * Click listener that runs onPassCheck only when UserManager reports the user's profile info as
 * complete. If the view has no context or the check fails, the click does nothing here.
 */
package com.ixrania.hangout.hinterface;

import android.content.Context;
import android.view.View;

import com.ixrania.hangout.UserManager;

public abstract class OnInfoPerfectCheckListener implements View.OnClickListener{
    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        if(null == context){
            return;
        }

        if(UserManager.getInstance().checkInfoPerfect(v.getContext())){
            onPassCheck(v);
        }
    }

    public abstract void onPassCheck(View view);
}
