// Stand-in for the Volley flavour the app imports, which no registry serves (see Request).
package com.android.volley.request;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONArray;

/** A request whose answer is a JSON array. The app sends only GETs with no jsonRequest. */
public class JsonArrayRequest extends Request<JSONArray> {

  public JsonArrayRequest(int method, String url, JSONArray jsonRequest,
      Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
    super(method, url, listener, errorListener);
  }

  @Override
  protected JSONArray parseResponse(String body) throws Exception {
    return new JSONArray(body);
  }
}
