package com.ixrania.hangout.bean;

import java.util.List;

/**
 * Filters for a business search: sub-categories and services.
 */
public class SearchCondition {
    public List<Category> category;
    public List<Category> provides;
}
