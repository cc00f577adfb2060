/*
 * Pager for a business profile with four fixed tabs: data, the business user's published events,
 * their dynamics, and evaluations for the details id. updateDataUi defers filling the data tab
 * until its view exists, and refreshEvaluation reloads the evaluation tab only when it already has
 * a view.
 */
package com.ixrania.hangout.adapter.fragment;

import android.support.v4.app.FragmentManager;

import com.ixrania.hangout.bean.BusinessDetails;
import com.ixrania.hangout.module.dynamic.DynamicFragment;
import com.ixrania.hangout.module.user.BusinessDataFragment;
import com.ixrania.hangout.module.user.EvaluationFragment;
import com.ixrania.hangout.ui.frag.EventFragment;

/**
 * A business's tabs: data, published events, dynamics, evaluations.
 */
public class BusinessDetailsAdapter extends PageAdapter {
    public BusinessDetailsAdapter(FragmentManager fm, BusinessDetails details) {
        super(fm, BusinessDataFragment.newInstance(details), EventFragment.getInstance(EventFragment.TYPE_PUBLISH, details.userId),
                DynamicFragment.newInstance(DynamicFragment.MODE_PERSONAL, details.userId), EvaluationFragment.newInstance(details.id));
    }

    public void updateDataUi(final BusinessDetails details) {
        whenReady(0, new Runnable() {
            @Override
            public void run() {
                ((BusinessDataFragment) mPages[0]).setUi(details);
            }
        });
    }

    public void refreshEvaluation() {
        // Index 3 is the evaluation tab; while its view isn't created yet, the refresh is skipped.
        if (mPages[3].getView() != null) {
            ((EvaluationFragment) mPages[3]).refresh();
        }
    }
}
