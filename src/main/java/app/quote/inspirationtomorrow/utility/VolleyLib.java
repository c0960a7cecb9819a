package app.quote.inspirationtomorrow.utility;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.orm.SugarApp;

/**
 * The application: SugarApp starts Sugar ORM, and this holds the one request queue the screens
 * share.
 */
public class VolleyLib extends SugarApp {

  private static RequestQueue mRequestQueue;

  @Override
  public void onCreate() {
    super.onCreate();
    mRequestQueue = Volley.newRequestQueue(this);
  }

  public static RequestQueue getRequestQueue() {
    return mRequestQueue;
  }
}
