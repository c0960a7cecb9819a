/*
 * Checks MainActivity's quote screen against QuoteServer: the first start fetches the quote,
 * stores it and its image file, and shows it, while a later start reuses it without fetching.
 * Other cases are a stored quote whose disk copy is missing, leaving the screen early, starting
 * with no connection, pull to refresh, and a quote missing a key. Every test starts the screen
 * through launch and waits for network answers with waitFor or settle.
 */
package app.quote.inspirationtomorrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.quote.inspirationtomorrow.models.Qoute;
import app.quote.inspirationtomorrow.utility.Utility;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import quoteserver.QuoteServer;

public class QuoteScreenTest extends ServerTest {

  static MainActivity launch() {
    // setup() takes the activity through create, start and resume, so the fragment's views exist
    // on return.
    return Robolectric.buildActivity(MainActivity.class).setup().get();
  }

  @Test
  public void firstStartFetchesStoresAndShowsTheQuote() throws Exception {
    MainActivity activity = launch();
    // The spinner shows before the server's answer has been run on the main looper.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner).getVisibility());

    Qoute stored = waitForStoredQuote();
    JSONObject today = todaysQuote();
    assertEquals(today.getLong("id"), (long) stored.getId());
    assertEquals(today.getString("author"), stored.getAuthor());
    assertTrue(Utility.isdataSet(activity));
    // The image is copied to inspire.png in the app's files directory, and the stored quote keeps
    // that file's Uri.
    File copy = new File(activity.getFilesDir(), "inspire.png");
    assertTrue(copy.length() > 0);
    assertEquals(Uri.fromFile(copy).toString(), stored.getDisklink());
    ImageView image = activity.findViewById(R.id.imageView);
    assertEquals(View.VISIBLE, image.getVisibility());
    assertNotNull(image.getDrawable());
    assertEquals(View.GONE, activity.findViewById(R.id.spinner).getVisibility());
  }

  @Test
  public void laterStartShowsTheStoredQuoteWithoutFetching() throws Exception {
    launch();
    waitForStoredQuote();
    // Counts the fetches so far, so the second launch must add none.
    int fetches = QuoteServer.quoteRequests.get();

    MainActivity again = launch();
    ImageView image = again.findViewById(R.id.imageView);
    assertEquals(View.VISIBLE, image.getVisibility());
    assertNotNull(image.getDrawable());
    assertEquals(View.VISIBLE, again.findViewById(R.id.likeImageView).getVisibility());
    assertEquals(fetches, QuoteServer.quoteRequests.get());
  }

  @Test
  public void aStoredQuoteWithoutItsDiskCopyIsLoadedFromTheServer() throws Exception {
    JSONObject today = todaysQuote();
    // This constructor leaves the disk link unset, so the screen must load the image from the
    // server.
    new Qoute(today.getLong("id"), today.getString("uri"), today.getString("title"),
        today.getString("quote"), today.getString("author"), today.getString("period"),
        today.getString("image")).save();
    // Marks the data as present, as after an earlier start, so the screen takes the stored path.
    Utility.setDataisSet(RuntimeEnvironment.getApplication(), true);
    final ImageView image = launch().findViewById(R.id.imageView);
    // Waits for a GlideBitmapDrawable, the kind Glide's bitmap loading sets.
    waitFor(() -> image.getDrawable() instanceof GlideBitmapDrawable);
  }

  @Test
  public void leavingBeforeTheQuoteArrivesDoesNotCrash() throws Exception {
    // The screen is destroyed while its quote request may still be in flight.
    Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
    waitFor(() -> QuoteServer.quoteRequests.get() > 0);
    // Lets the answer arrive after the destroy; the test passes if nothing throws.
    settle();
  }

  @Test
  public void firstStartWithoutConnectionShowsTheNoNetView() throws Exception {
    QuoteServer.stop();
    final MainActivity activity = launch();
    waitFor(() -> activity.findViewById(R.id.noconnection).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, activity.findViewById(R.id.imageView).getVisibility());
    // The snackbar's text view has the design library's id, so it is found in the activity's
    // views.
    TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
    assertEquals(activity.getString(R.string.no_internet_connection), snackbar.getText().toString());
  }

  @Test
  public void pullToRefreshFetchesAgain() throws Exception {
    QuoteServer.stop();
    final MainActivity activity = launch();
    final SwipeRefreshLayout noNet = activity.findViewById(R.id.noconnection);
    waitFor(() -> noNet.getVisibility() == View.VISIBLE);

    QuoteServer.start();
    // SwipeRefreshLayout has no public way to start a refresh, so the listener the screen set is
    // read by reflection and called.
    SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(noNet, "mListener");
    pull.onRefresh();
    // The refreshing indicator is on right away, before the answer comes back.
    assertTrue(noNet.isRefreshing());
    waitForStoredQuote();
    assertFalse(noNet.isRefreshing());
    assertEquals(View.GONE, noNet.getVisibility());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView).getVisibility());
  }

  @Test
  public void aQuoteMissingAKeyStoresNothing() throws Exception {
    JSONObject broken = QuoteServer.quotes.getJSONObject(0);
    broken.remove("period");
    // A one-item list puts the broken quote at index 0, which is today's quote on any day, since
    // any day number mod 1 is 0.
    QuoteServer.quotes = new JSONArray().put(broken);
    launch();
    waitFor(() -> QuoteServer.quoteRequests.get() > 0);
    settle();
    // With "period" missing nothing is stored, and the flag stays off, so the next start fetches
    // again.
    assertEquals(0, Qoute.count(Qoute.class));
    assertFalse(Utility.isdataSet(org.robolectric.RuntimeEnvironment.getApplication()));
  }
}
