// Stand-in for the Volley flavour the app imports, which no registry serves (see Request).
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

/** A request whose answer is read as text. */
public class StringRequest extends Request<String> {

  public StringRequest(int method, String url, Response.Listener<String> listener,
      Response.ErrorListener errorListener) {
    super(method, url, listener, errorListener);
  }

  @Override
  protected String parseResponse(String body) {
    return body;
  }
}
