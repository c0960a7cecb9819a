// Stand-in for the Volley flavour the app imports, which no registry serves (see Request).
package com.android.volley;

/** The status and body of an answer the server gave. */
public class NetworkResponse {

  public final int statusCode;
  public final byte[] data;

  public NetworkResponse(int statusCode, byte[] data) {
    this.statusCode = statusCode;
    this.data = data;
  }
}
