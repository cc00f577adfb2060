/*
 * Lists AMap points of interest, showing the title, the snippet and a distance from MapUtil
 * computed from each point's coordinates. A tap on a row is passed to the adapter's item-child
 * click listener.
 */
package com.ixrania.hangout.adapter.listview;

import android.content.Context;
import android.view.View;

import com.amap.api.services.core.PoiItem;
import com.ixrania.hangout.R;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.xlibrary.adapter.BaseHolder;
import com.ixrania.hangout.xlibrary.adapter.FatherAdapter;

/**
 * 位置
 */

public class PoiItemAdapter extends FatherAdapter<PoiItem> {
    public PoiItemAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    protected int getViewLayout(int position) {
        return R.layout.item_poitem;
    }

    @Override
    protected void setView(final int position, final View convertView, BaseHolder holder) {
        final PoiItem item = getItem(position);
        holder.setText(R.id.tv_snippet, item.getSnippet());
        holder.setText(R.id.tv_title, item.getTitle());
        // A listener must be registered before the first tap, because its getter's result is used
        // without a null check.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOnItemChildClickListener().onItemChildClick(PoiItemAdapter.this, convertView, position);
            }
        });
        // The point's latitude and longitude are passed in that order, and MapUtil turns them into
        // the distance text.
        holder.setText(R.id.tv_distance, MapUtil.getDistance(item.getLatLonPoint().getLatitude(),item.getLatLonPoint().getLongitude()));
    }
}
