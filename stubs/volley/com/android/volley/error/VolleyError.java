// Stand-in for the Volley flavour the app imports, which no registry serves (see Request).
package com.android.volley.error;

import com.android.volley.NetworkResponse;

/** A failed request; networkResponse is set when the server answered with an error status. */
public class VolleyError extends Exception {

  public final NetworkResponse networkResponse;

  public VolleyError(NetworkResponse response) {
    super("HTTP " + response.statusCode);
    networkResponse = response;
  }

  public VolleyError(Throwable cause) {
    super(cause);
    networkResponse = null;
  }
}
