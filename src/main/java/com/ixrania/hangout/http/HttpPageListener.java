/*
 * Splits paged results: a page whose currentPageIndex is 1 or less goes to onFirstPage, and any
 * higher index, such as 2, goes to onNextPage.
 */
package com.ixrania.hangout.http;

import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.util.XLog;

public abstract class HttpPageListener<T> extends HttpListener<BasePage<T>> {
    @Override
    public void onNextSuccess(BasePage<T> t) {
        XLog.showLog("page："+t.totalCount+"size："+t.data.size());
        if(t.currentPageIndex<=1){
            onFirstPage(t);
        }else {
            onNextPage(t);
        }
    }

    public abstract void onFirstPage(BasePage<T> t);
    public abstract void onNextPage(BasePage<T> t);
}
