// Stand-in for the Baidu Search SDK 2.x MKTransitRouteResult (SDK not available here): a callback parameter type only, never produced.
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
