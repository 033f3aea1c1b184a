// Stand-in for the Baidu Search SDK 2.x MKSuggestionResult (SDK not available here): a callback parameter type only, never produced.
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
