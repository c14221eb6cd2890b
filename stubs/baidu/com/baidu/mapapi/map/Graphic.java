// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): a shape (Geometry) with its style
// (Symbol), kept by a GraphicsOverlay.
package com.baidu.mapapi.map;

public class Graphic {
	private final Geometry geometry;
	private final Symbol symbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}
}
