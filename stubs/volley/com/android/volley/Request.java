// Stand-in for the Volley flavour the app imports (packages com.android.volley.request and
// .error), which no registry serves: only the members the app calls, over HttpURLConnection.
package com.android.volley;

import com.android.volley.error.NoConnectionError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Map;

/** One HTTP call; the subclass turns the body into T. */
public abstract class Request<T> {

  public interface Method {
    int GET = 0;
    int POST = 1;
  }

  public enum Priority { LOW, NORMAL, HIGH, IMMEDIATE }

  private static final int TIMEOUT_MS = 10000;

  private final int method;
  private final String url;
  private final Response.Listener<T> listener;
  private final Response.ErrorListener errorListener;
  private boolean shouldCache = true;
  private Priority priority = Priority.NORMAL;

  protected Request(int method, String url, Response.Listener<T> listener,
      Response.ErrorListener errorListener) {
    this.method = method;
    this.url = url;
    this.listener = listener;
    this.errorListener = errorListener;
  }

  /** Passed on to HttpURLConnection, which caches only where a ResponseCache is installed. */
  public Request<?> setShouldCache(boolean shouldCache) {
    this.shouldCache = shouldCache;
    return this;
  }

  public Request<?> setPriority(Priority priority) {
    this.priority = priority;
    return this;
  }

  /** This stand-in runs each request on a thread of its own, so the priority only names it. */
  public Priority getPriority() {
    return priority;
  }

  /** Form fields of a POST. */
  protected Map<String, String> getParams() {
    return Collections.emptyMap();
  }

  protected abstract T parseResponse(String body) throws Exception;

  void deliver(T result) {
    listener.onResponse(result);
  }

  void deliverError(VolleyError error) {
    errorListener.onErrorResponse(error);
  }

  /** Runs the call on the calling thread; returns the parsed result or throws the error. */
  T perform() throws VolleyError {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      connection.setUseCaches(shouldCache);
      if (method == Method.POST) {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : getParams().entrySet()) {
          if (form.length() > 0) form.append('&');
          form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
              .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
          out.write(form.toString().getBytes("UTF-8"));
        }
      }
      int status = connection.getResponseCode();
      InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      if (in != null) {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) data.write(buffer, 0, n);
        in.close();
      }
      if (status >= 400) {
        throw new VolleyError(new NetworkResponse(status, data.toByteArray()));
      }
      return parseResponse(data.toString("UTF-8"));
    } catch (VolleyError e) {
      throw e;
    } catch (UnknownHostException | ConnectException e) {
      throw new NoConnectionError(e);
    } catch (SocketTimeoutException e) {
      throw new TimeoutError(e);
    } catch (Exception e) {
      throw new VolleyError(e);
    } finally {
      if (connection != null) connection.disconnect();
    }
  }
}
