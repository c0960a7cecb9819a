package app.quote.inspirationtomorrow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.quote.inspirationtomorrow.models.Qoute;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quoteserver.QuoteServer;

/** Runs each test with the stand-in quote server answering over HTTPS. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

  @Before
  public void startServer() throws Exception {
    QuoteServer.quotes = null;
    QuoteServer.reviews.clear();
    QuoteServer.start();
  }

  @After
  public void stopServer() {
    QuoteServer.stop();
  }

  /** Runs the main looper until the condition holds: network answers arrive on it. */
  static void waitFor(Callable<Boolean> condition) throws Exception {
    for (long end = System.nanoTime() + 15_000_000_000L; System.nanoTime() < end; ) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.call()) return;
      Thread.sleep(20);
    }
    fail("timed out");
  }

  /** Gives a request in flight time to come back, then runs what it delivered. */
  static void settle() throws Exception {
    Thread.sleep(300);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The quote the stand-in server gives today. */
  static JSONObject todaysQuote() throws Exception {
    return QuoteServer.quotes.getJSONObject(
        (int) (LocalDate.now().toEpochDay() % QuoteServer.quotes.length()));
  }

  /** Waits until the quote of the day is stored with its disk copy. */
  static Qoute waitForStoredQuote() throws Exception {
    waitFor(() -> Qoute.count(Qoute.class) == 1
        && !Qoute.first(Qoute.class).getDisklink().isEmpty());
    return Qoute.first(Qoute.class);
  }
}
