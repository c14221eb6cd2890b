// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): a layer kept in MapView.getOverlays();
// nothing is drawn.
package com.baidu.mapapi.map;

public class Overlay {
}
