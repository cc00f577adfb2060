/*
 * Holds one page of results: its index, size, totals and items.
 */
package com.ixrania.hangout.http.datamodule;

import java.util.List;

/**
 * 分页
 */

public class BasePage<T> {

    public int currentPageIndex;
    public int pageSize;
    public int totalCount;
    public int totalPage;
    public List<T> data;
}
