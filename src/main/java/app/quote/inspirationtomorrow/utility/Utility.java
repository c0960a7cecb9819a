/*
 * Fetches the quote of the day from the quote API, keeps it as the single stored Qoute, notifies
 * the user about it and saves its image as a PNG in app storage. A boolean in the default shared
 * preferences records whether a quote has been stored, and getImageofToday reads it to decide
 * whether to clear old rows. The work runs in callbacks: the Volley response handler stores the
 * quote and posts the notification, then a Glide target writes the image and saves the quote again
 * with its file URI.
 */
package app.quote.inspirationtomorrow.utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import app.quote.inspirationtomorrow.MainActivity;
import app.quote.inspirationtomorrow.R;
import app.quote.inspirationtomorrow.models.Qoute;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

  /**
   * Preference key for the flag that records whether a quote has been saved at least once.
   */
  public static final String IS_SET_KEY = "Item_set_previously";
  public static final String LOG_TAC = Utility.class.getSimpleName();

  public static boolean isdataSet(Context context) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    return sp.getBoolean(IS_SET_KEY, false);
  }

  public static void setDataisSet(Context context, boolean value) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
    sp.edit().putBoolean(IS_SET_KEY, value).apply();
  }

   /*
  This method will fetch the quote of the day, save it and its image to storage
  and post a notification about it.
   */

  public static void getImageofToday(final Context context) {
    // The request URL is the base API URL plus query parameters for the quote-of-the-day call,
    // this installation's id, the platform, the device name from getDeviceName and the API key.
    Uri uri = Uri.parse(context.getString(R.string.api_base_url)).buildUpon()
        .appendQueryParameter("quote_of_day", "1")
        .appendQueryParameter("user_identifier", Installation.id(context.getApplicationContext()))
        .appendQueryParameter("app", "android")
        .appendQueryParameter("device", getDeviceName())
        .appendQueryParameter("access_key", context.getString(R.string.API_KEY))
        .build();

    // The application's one shared queue.
    RequestQueue mRequestQueue = VolleyLib.getRequestQueue();

    // With no queue, nothing is sent and the method returns without storing or notifying.
    if (mRequestQueue != null) {
      JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, uri.toString(), null,
          new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(final JSONArray response) {
              Log.d("LOG", response.toString());

              // An empty array leaves the stored quote and the notification as they were; when
              // several elements arrive, only the first is used.
              if (response.length() > 0) {
                try {
                  final JSONObject data = response.getJSONObject(0);

                  // The server's id becomes the record's id, so the stored row carries the API's
                  // id.
                  final Qoute newqoute = new Qoute(data.getLong("id"), data.getString("uri"),
                      data.getString("title"), data.getString("quote"), data.getString("author"),
                      data.getString("period"), data.getString("image"));
                  // Old rows are cleared only when a quote was stored before, keeping a single
                  // quote in the table, and only once the new one was read whole.
                  if (isdataSet(context)) {
                    Qoute.deleteAll(Qoute.class);// deleting the previous quote from database
                  }

                  // save runs before setDataisSet, so the flag is set only after a row has been
                  // written.
                  newqoute.save();
                  setDataisSet(context, true);
                  Log.d(LOG_TAC, "URL: " + Uri.parse(
                      context.getString(R.string.image_base_url) + data.getString("image"))
                      .toString());

                  // The notification goes out before the image download finishes, so at this point
                  // the stored quote's disklink is still empty.
                  notifyUser(context);

                  // saving the image to internal storage
                  SimpleTarget target = new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                      FileOutputStream fout = null;
                      try {
                        File oldfile = new File(context.getApplicationContext().getFilesDir(), "inspire.png");
                        oldfile.delete();
                        File file = new File(context.getFilesDir(), "inspire.png");
                        // Opening the stream with append false truncates any existing file, so the
                        // image replaces the old one rather than extending it.
                        fout = new FileOutputStream(file, false);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
                        // Passing false for ownerOnly makes the file readable by every user, not
                        // just the app.
                        file.setReadable(true,false);
                        newqoute.setDisklink(Uri.fromFile(file).toString());
                        // Saving again records the file URI for the quote.
                        newqoute.save();
                      }
                      catch (Exception e) {
                        // A failure while writing is only printed; if it comes before setDisklink,
                        // the quote stays stored with an empty disklink.
                        e.printStackTrace();
                      }
                      finally {
                        try {
                          if (fout != null)
                            fout.close();
                        }
                        catch (IOException e1) {
                          e1.printStackTrace();
                        }
                      }
                    }
                  };
                  // ..........................end of saving image code

                  Glide.with(context.getApplicationContext())
                      .load(Uri.parse(
                          context.getString(R.string.image_base_url) + data.getString("image")))
                      .asBitmap()
                      .into(target); // this will later save the bitmap to the disk
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }
          }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          VolleyLog.e("Error: ", error.getMessage());
          // A timeout is logged only when no HTTP response came back with the error.
          if (error.networkResponse == null) {
            if (error.getClass().equals(TimeoutError.class)) {
              Log.d(LOG_TAC, "Time Out errror");
            }
          }

          if (error.getClass().equals(NoConnectionError.class)){
            Log.d(LOG_TAC, context.getString(R.string.no_internet_connection));
          }

        }
      });

      // Caching is off, so each call asks the server again instead of reusing an earlier answer;
      // high priority puts it ahead of normal-priority requests in the queue.
      request.setShouldCache(false);
      request.setPriority(Request.Priority.HIGH);
      mRequestQueue.add(request);
    }
  }

  /*
  Posts a notification about qoute
   */
  public static void notifyUser(Context context) {

    // A fixed id means each new notification replaces the previous one instead of stacking.
    int mNotificationId = 1;

    // getImageofToday keeps a single quote, so the first row found is taken; with none stored,
    // nothing is posted.
    Iterator<Qoute> qoutes = Qoute.findAll(Qoute.class);

    if (qoutes.hasNext()) {
      Qoute aQoute = qoutes.next();

      Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
          R.mipmap.ic_launcher);

      NotificationCompat.Builder mBuilder =
          new NotificationCompat.Builder(context)
              .setSmallIcon(R.mipmap.ic_launcher)
              .setLargeIcon(icon)
              .setContentTitle(context.getString(R.string.app_name))
              .setContentText(aQoute.getAuthor())
              .setAutoCancel(true);

      // Creates an explicit intent for an Activity in your app
      Intent resultIntent = new Intent(context, MainActivity.class);
      // NEW_TASK is needed because the context passed in need not be an activity; with CLEAR_TASK,
      // tapping the notification replaces any existing task with a fresh MainActivity.
      resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

      // gives a list style for notification
      NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

      // Sets a title for the Inbox in expanded layout
      inboxStyle.setBigContentTitle(aQoute.getTitle());
      // The expanded view carries the title and the quote text, while the collapsed view shows
      // only the author.
      inboxStyle.setSummaryText(aQoute.getQuote());

      // Moves events into the expanded layout
      String[] events = new String[6];
      for (int i = 0; i < events.length; i++) {
        inboxStyle.addLine(events[i]);
      }

      // Moves the expanded layout object into the notification object.
      mBuilder.setStyle(inboxStyle);

      // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across calls and updates
      // it each time.
      PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent,
          PendingIntent.FLAG_UPDATE_CURRENT);
      mBuilder.setContentIntent(resultPendingIntent);
      NotificationManager mNotifyMgr =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }
  }


  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // startsWith is case sensitive: manufacturer "Google" with model "Google Pixel" gives "Google
    // Pixel", while "samsung" with "SM-G950F" gives "Samsung SM-G950F".
    if (model.startsWith(manufacturer)) {
      return capitalize(model);
    }
    else {
      return capitalize(manufacturer) + " " + model;
    }
  }
  private static String capitalize(String s) {
    // Null or empty input yields an empty string, so a missing build field does not throw here.
    if (s == null || s.length() == 0) {
      return "";
    }
    char first = s.charAt(0);
    if (Character.isUpperCase(first)) {
      return s;
    } else {
      // Only the first character changes, so "lge" becomes "Lge".
      return Character.toUpperCase(first) + s.substring(1);
    }
  }

}
