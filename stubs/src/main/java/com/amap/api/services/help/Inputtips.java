// Stand-in for Gaode search: Inputtips (no search server can be had: the typed text is the one suggestion).
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int resultCode);
    }

    private InputtipsQuery query;
    private InputtipsListener listener;

    /**
     * The context is ignored here, unlike the Gaode SDK.
     */
    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void setQuery(InputtipsQuery query) {
        this.query = query;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        String key = query == null || query.getKeyword() == null ? "" : query.getKeyword().trim();
        if (!key.isEmpty()) tips.add(new Tip(key, query.getCity()));
        final InputtipsListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onGetInputtips(tips, 1000);
            }
        });
    }
}
