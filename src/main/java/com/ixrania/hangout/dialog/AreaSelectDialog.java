/*
 * Lets the user drill down through the area tree, which is parsed once from a raw JSON resource.
 * show() clears the path and lists the top level. Each tapped row is appended to mPath. The dialog
 * then either lists that area's districts or, once mLevel areas are chosen or a leaf is reached,
 * hands a copy of the path to the listener.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.Area;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Picks an area level by level (province, then city) from res/raw/area.json. The result is the
 * path from the root. The data has province and city levels (made from the MIT-licensed npm
 * package china-division 2.7.0, pc-code.json).
 */
public class AreaSelectDialog extends ListDialog {
    /**
     * Parsed tree shared by every instance of the class. It is loaded on first use and then
     * reused.
     */
    private static List<Area> sAreas;
    private final List<Area> mPath = new ArrayList<>();
    private List<Area> mShown;
    /**
     * Depth at which a pick ends the dialog. An area with no districts ends it earlier.
     */
    private int mLevel = 3;

    public AreaSelectDialog(Context context) {
        super(context);
    }

    public AreaSelectDialog(Context context, int level) {
        this(context);
        mLevel = level;
    }

    private static List<Area> areas(Context context) {
        if (sAreas == null) {
            try (InputStream in = context.getResources().openRawResource(R.raw.area)) {
                // With the input-start delimiter, next() returns the whole resource as one string.
                sAreas = JSON.parseArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), Area.class);
            } catch (Exception e) {
                // A failed read or parse caches an empty list, so the dialog shows no rows and
                // later calls do not retry.
                sAreas = new ArrayList<>();
            }
        }
        return sAreas;
    }

    private void showList(List<Area> list) {
        mShown = list;
        setItems(list);
        StringBuilder sb = new StringBuilder(getContext().getString(R.string.pls_select_area));
        for (Area area : mPath) {
            sb.append(' ').append(area.name);
        }
        setHead(sb);
    }

    @Override
    public void show() {
        mPath.clear();
        showList(areas(getContext()));
        super.show();
    }

    @Override
    protected void onItem(int index) {
        Area area = mShown.get(index);
        mPath.add(area);
        // Example: with level 2, tapping a province then a city makes mPath size 2 and confirms
        // [province, city]. The copy keeps the result intact when a later show() clears mPath.
        if (mPath.size() >= mLevel || area.districts == null || area.districts.isEmpty()) {
            confirm(new ArrayList<>(mPath));
        } else {
            showList(area.districts);
        }
    }
}
