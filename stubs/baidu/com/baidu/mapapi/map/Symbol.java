// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): the style of a Graphic, a fill colour
// (Symbol.Color, an inner class) with a status and a line width.
package com.baidu.mapapi.map;

public class Symbol {
	private Color surface;
	private int status;
	private int lineWidth;

	public void setSurface(Color color, int status, int lineWidth) {
		this.surface = color;
		this.status = status;
		this.lineWidth = lineWidth;
	}

	public class Color {
		/** ARGB, as in 0x4441B5FF. */
		private final int argb;

		public Color(int argb) {
			this.argb = argb;
		}
	}
}
