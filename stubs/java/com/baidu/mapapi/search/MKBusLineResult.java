// Stand-in for the Baidu Search SDK 2.x MKBusLineResult (SDK not available here): a callback parameter type only, never produced.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
