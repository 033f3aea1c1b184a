/*
 * Local name for loopj's RequestParams, adding nothing; Task carries one.
 */
package com.raldero.cl.engine.io;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
