// Stand-in for the Baidu Map SDK 2.x Overlay (SDK not available here): the common type of what MapView.getOverlays() holds.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
