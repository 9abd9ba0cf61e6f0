// Stand-in for NoHttp (com.yolanda.nohttp), which no registry serves: runs the
// requests one by one on a background thread, answers on the main thread.
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestQueue {

  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
    @Override
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r, "NoHttp-RequestQueue");
      t.setDaemon(true);
      return t;
    }
  });

  public RequestQueue() { }

  public <T> void add(final int what, final Request<T> request,
                      final OnResponseListener<T> listener) {
    if (request == null || listener == null) return;
    executor.execute(new Runnable() {
      @Override
      public void run() {
        post(new Runnable() {
          @Override
          public void run() {
            listener.onStart(what);
          }
        });
        final long start = System.currentTimeMillis();
        String body = null;
        Exception error = null;
        try {
          body = request.execute();
        } catch (Exception e) {
          error = e;
        }
        final long millis = System.currentTimeMillis() - start;
        final Exception failure = error;
        // 只有字符串请求
        @SuppressWarnings("unchecked")
        final T result = (T) body;
        post(new Runnable() {
          @Override
          public void run() {
            if (failure == null) {
              listener.onSucceed(what, new Response<T>(request.url(), result));
            } else {
              listener.onFailed(what, request.url(), null, failure,
                  request.responseCode(), millis);
            }
            listener.onFinish(what);
          }
        });
      }
    });
  }

  private void post(Runnable r) {
    mainHandler.post(r);
  }
}
