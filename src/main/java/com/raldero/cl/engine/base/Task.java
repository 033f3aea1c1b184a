/*
 * One HTTP request whose data holds the URL until success and the response text afterwards. Its
 * loopj handler is bound to the main looper and reports start, success and failure to the owner
 * through callback. callback does nothing once the task is cancelled or when it has no owner, and
 * it posts to the main thread when called from another thread. The network-error flag is reset by
 * start and complete, set by fail, and then narrowed in onFailure to failures with no HTTP status.
 */
package com.raldero.cl.engine.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldero.cl.engine.io.RequestParams;
import com.raldero.cl.util.C;

import cz.msebera.android.httpclient.Header;

/**
 * 一次网络请求：执行前data为url，成功后为返回内容
 */
public class Task
{
  private Object mElement;
  private Object mData;
  private IEventHandler mOwner;
  private RequestParams mParameter;
  private boolean mIsCanceled;
  private boolean mIsNetworkError;

  // 在主线程上回调，loopj要求handler绑定Looper
  private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
    @Override
    public void onStart() {
      callback(IEvent.OP_START);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
      // The body is decoded with the handler's charset; a null body becomes "".
      setData(body == null ? "" : TextHttpResponseHandler.getResponseString(body, getCharset()));
      // Runs before the callback, so handleTask already sees isNetworkError as false.
      complete();
      callback(IEvent.OP_SUCCESS);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
      // fail sets the flag to true and the next line overrides it: status 0 (no response) stays
      // true, while for example an HTTP 500 makes it false.
      fail(error, "IO Error: " + statusCode);
      // 无响应(连接失败)才是网络错误
      mIsNetworkError = statusCode == 0;
      callback(IEvent.OP_FAIL);
    }
  };

  public Task(Object element, String url) {
    mElement = element;
    mData = url;
  }

  public Object getElement() {
    return mElement;
  }

  public Object getData() {
    return mData;
  }

  public void setData(Object data) {
    mData = data;
  }

  public void setOwner(IEventHandler owner) {
    mOwner = owner;
  }

  public IEventHandler getOwner() {
    return mOwner;
  }

  public void setParameter(RequestParams parameter) {
    mParameter = parameter;
  }

  public RequestParams getParameter() {
    return mParameter;
  }

  public String getType() {
    return C.HTTP_GET;
  }

  public int getPriority() {
    return C.DEFAULT_PRIORITY;
  }

  public Context getContext() {
    // Context comes from an owner that is a Context, or from a View owner's context; any other
    // owner gives null.
    if (mOwner instanceof Context) {
      return (Context) mOwner;
    }
    return (mOwner instanceof View) ? ((View) mOwner).getContext() : null;
  }

  public ResponseHandlerInterface getHttpResponseHandler() {
    return mHandler;
  }

  /**
   * Resets both flags so a cancelled or failed task can be sent again.
   */
  public void start() {
    mIsCanceled = false;
    mIsNetworkError = false;
  }

  public void complete() {
    mIsNetworkError = false;
  }

  public void fail(Throwable t, String msg) {
    mIsNetworkError = true;
  }

  public boolean isNetworkError() {
    return mIsNetworkError;
  }

  public void cancel() {
    mIsCanceled = true;
  }

  public boolean isCanceled() {
    return mIsCanceled;
  }

  public void callback(final int event) {
    if (mOwner == null || mIsCanceled) {
      return;
    }
    // On the main thread the owner is called at once; otherwise the call is posted. In the posted
    // case the cancelled check has already happened, so a cancel made in between does not stop it.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      mOwner.handleTask(this, event);
    } else {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        public void run() {
          mOwner.handleTask(Task.this, event);
        }
      });
    }
  }
}
