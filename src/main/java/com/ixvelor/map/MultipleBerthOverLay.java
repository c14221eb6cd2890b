/*
 * Map overlay that puts one marker per Berth at its location, with the berth name as both title
 * and snippet, and reports taps to a Handler. Items are added in list order during construction,
 * so a tap index equals the berth's position in the list passed in.
 */
package com.ixvelor.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.pelneren.tytraffic.util.Berth;

import java.util.List;

public class MultipleBerthOverLay extends ItemizedOverlay<OverlayItem> {
    Drawable foucsMarker = null;
    Drawable defaultMarker = null;
    List<Berth> itemList = null;
    Context ctx = null;
    String title = null;
    String snippet = null;
    Handler mHandle;

    public MultipleBerthOverLay(Context ctx, Drawable defaultMarker,
            Drawable fMarker, List<Berth> itemList, MapView mapView,
            Handler handler) {
        super(defaultMarker, mapView);
        this.itemList = itemList;
        this.defaultMarker = defaultMarker;
        foucsMarker = fMarker;
        this.ctx = ctx;
        this.mHandle = handler;
        inflateItems();
    }

    /**
     * Switches the tapped item to the focus marker and posts a message with arg1 = 1 and what =
     * index; tapping the third berth sends what = 2.
     */
    @Override
    protected boolean onTap(int index) {
        getItem(index).setMarker(foucsMarker);
        Message msg = new Message();
        msg.arg1 = 1;
        msg.what = index;
        mHandle.sendMessage(msg);
        return true;
    }

    /**
     * A null or empty list leaves the overlay without items.
     */
    private void inflateItems() {
        if (itemList == null || itemList.size() == 0)
            return;
        for (int i = 0; i < itemList.size(); i++) {
            Berth point = itemList.get(i);
            title = point.getName();
            snippet = point.getName();
            OverlayItem item = new OverlayItem(point.getLocation(), title, snippet);
            addItem(item);
        }
    }
}
