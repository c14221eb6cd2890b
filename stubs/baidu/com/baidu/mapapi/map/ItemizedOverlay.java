// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): a layer of markers. It keeps its
// items; MapView hands it a tap, and a tap on an item's marker calls onTap(index).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** Marker size in pixels when the drawable has none. */
	private static final int DEFAULT_MARKER_SIZE = 40;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		this.defaultMarker = defaultMarker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	public Item getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}

	/** Called for a tap on item index; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * A marker stands with its bottom centre on its point; the last item added lies on top, so it
	 * is tried first.
	 */
	boolean tapAt(Projection projection, int x, int y) {
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			Drawable marker = item.marker != null ? item.marker : defaultMarker;
			int w = marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : DEFAULT_MARKER_SIZE;
			int h = marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : DEFAULT_MARKER_SIZE;
			Point p = projection.toPixels(item.point, null);
			if (x >= p.x - w / 2 && x <= p.x + w / 2 && y >= p.y - h && y <= p.y)
				return onTap(i);
		}
		return false;
	}
}
