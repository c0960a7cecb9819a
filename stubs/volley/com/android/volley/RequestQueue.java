// Stand-in for the Volley flavour the app imports, which no registry serves (see Request).
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;

/** Runs each request on a background thread and delivers its result on the main looper. */
public class RequestQueue {

  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  public <T> Request<T> add(final Request<T> request) {
    Thread worker = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          final T result = request.perform();
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              request.deliver(result);
            }
          });
        } catch (final VolleyError error) {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              request.deliverError(error);
            }
          });
        }
      }
    }, "volley-" + request.getPriority());
    worker.setDaemon(true);
    worker.start();
    return request;
  }
}
