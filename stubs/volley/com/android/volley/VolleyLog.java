// Stand-in for the Volley flavour the app imports, which no registry serves (see Request).
package com.android.volley;

import android.util.Log;

public class VolleyLog {

  public static final String TAG = "Volley";

  public static void e(String format, Object... args) {
    Log.e(TAG, String.format(format, args));
  }
}
