// Part of a plain stand-in for the Baidu map SDK (stubs/baidu): a transit route search's result, named only by
// MKSearchListener; the stand-in runs no such search.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
