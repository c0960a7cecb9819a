// Stand-in for the Volley flavour the app imports, which no registry serves (see Request).
package com.android.volley.error;

/** The server could not be reached. */
public class NoConnectionError extends VolleyError {

  public NoConnectionError(Throwable cause) {
    super(cause);
  }
}
