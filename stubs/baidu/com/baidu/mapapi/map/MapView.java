// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): the map view. A plain ViewGroup that
// draws no map: it keeps its centre, zoom and overlays, lays out the child views placed with
// MapView.LayoutParams at their point through its Projection, and hands a tap to the topmost
// ItemizedOverlay with an item under it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.Projection;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	/** Metres in one degree along the equator. */
	private static final double METERS_PER_DEGREE = 111319.49;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private float zoom = 12;

	/** Linear around the centre: 2^(18 - zoom) metres a pixel, north up. */
	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint point, Point out) {
			if (out == null)
				out = new Point();
			double pixelsPerDegree = METERS_PER_DEGREE / metersPerPixel();
			out.x = (int) Math.round(getWidth() / 2.0
					+ (point.getLongitudeE6() - center.getLongitudeE6()) / 1e6 * pixelsPerDegree);
			out.y = (int) Math.round(getHeight() / 2.0
					- (point.getLatitudeE6() - center.getLatitudeE6()) / 1e6 * pixelsPerDegree);
			return out;
		}

		@Override
		public float metersToEquatorPixels(float meters) {
			return (float) (meters / metersPerPixel());
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/** No zoom controls are drawn. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	/** No traffic layer is drawn. */
	public void setTraffic(boolean on) {
	}

	void moveTo(GeoPoint point) {
		center = point;
		refresh();
	}

	void zoomTo(float level) {
		zoom = level;
		refresh();
	}

	private double metersPerPixel() {
		return Math.pow(2, 18 - zoom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** A child without a point sits at the top left; one with a point is aligned to its pixel. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0;
			int y = 0;
			if (child.getLayoutParams() instanceof LayoutParams
					&& ((LayoutParams) child.getLayoutParams()).point != null) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point p = projection.toPixels(lp.point, null);
				x = p.x;
				y = p.y;
				int horizontal = lp.align & Gravity.HORIZONTAL_GRAVITY_MASK;
				int vertical = lp.align & Gravity.VERTICAL_GRAVITY_MASK;
				if (horizontal == Gravity.CENTER_HORIZONTAL)
					x -= w / 2;
				else if (horizontal == Gravity.RIGHT)
					x -= w;
				if (vertical == Gravity.CENTER_VERTICAL)
					y -= h / 2;
				else if (vertical == Gravity.BOTTOM)
					y -= h;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a lifted finger is handled, as a tap; drags neither pan nor zoom, unlike the SDK's
		// MapView.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i) instanceof ItemizedOverlay
						&& ((ItemizedOverlay<?>) overlays.get(i)).tapAt(projection, (int) event.getX(), (int) event.getY()))
					break;
			}
		}
		return true;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** The point is at the child's bottom centre. */
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.align = alignment;
		}
	}
}
