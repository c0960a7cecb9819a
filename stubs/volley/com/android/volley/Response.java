// Stand-in for the Volley flavour the app imports, which no registry serves (see Request).
package com.android.volley;

import com.android.volley.error.VolleyError;

public class Response<T> {

  public interface Listener<T> {
    void onResponse(T response);
  }

  public interface ErrorListener {
    void onErrorResponse(VolleyError error);
  }
}
