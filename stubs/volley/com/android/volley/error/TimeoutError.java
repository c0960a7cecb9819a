// Stand-in for the Volley flavour the app imports, which no registry serves (see Request).
package com.android.volley.error;

/** The server did not answer in time. */
public class TimeoutError extends VolleyError {

  public TimeoutError(Throwable cause) {
    super(cause);
  }
}
