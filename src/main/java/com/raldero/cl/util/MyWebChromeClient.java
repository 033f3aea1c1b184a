/*
 * Subclasses WebChromeClient without overriding anything, keeping its default behaviour.
 */
package com.raldero.cl.util;

import android.webkit.WebChromeClient;

public class MyWebChromeClient extends WebChromeClient {
}
