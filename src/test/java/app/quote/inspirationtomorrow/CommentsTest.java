/*
 * Checks the comments screen against QuoteServer: opening it from the quote screen, listing a
 * comment the server holds, posting a comment, and refusing an empty one. openComments must run
 * first in each test, because the comments screen reads the stored quote's id. The name and email
 * saved by a post are also checked on a later like from the same MainActivity.
 */
package app.quote.inspirationtomorrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import quoteserver.QuoteServer;

public class CommentsTest extends ServerTest {

  MainActivity main;
  long quoteId;

  /** Taps the comments icon of the quote screen and starts the screen it asks for. */
  CommentsActivity openComments() throws Exception {
    main = QuoteScreenTest.launch();
    // The quote must be stored before the tap, because CommentsActivity reads the id of the first
    // stored quote.
    quoteId = waitForStoredQuote().getId();
    main.findViewById(R.id.quoteComments).performClick();
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(CommentsActivity.class.getName(), started.getComponent().getClassName());
    // Robolectric only records the intent the click asked for, so the screen is built from that
    // intent here.
    return Robolectric.buildActivity(CommentsActivity.class, started).setup().get();
  }

  static int rows(ListView list) {
    // Counts 0 until the first load has set an adapter.
    return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
  }

  @Test
  public void listsTheQuotesCommentsFromTheServer() throws Exception {
    Map<String, String> comment = new HashMap<String, String>();
    comment.put("type", "comment");
    comment.put("quote_id", todaysQuote().getString("id"));
    comment.put("review_field", "Kind words");
    comment.put("name", "ada");
    QuoteServer.reviews.add(comment);

    final ListView list = openComments().findViewById(R.id.commentsList);
    // Network answers arrive on the main looper, which waitFor keeps running until the row shows.
    waitFor(() -> rows(list) == 1);
    android.view.View row = list.getAdapter().getView(0, null, list);
    assertEquals("ada", ((TextView) row.findViewById(R.id.username)).getText().toString());
    assertEquals("Kind words", ((TextView) row.findViewById(R.id.comment)).getText().toString());
  }

  @Test
  public void aPostedCommentIsListedAndItsAuthorTravelsWithRatings() throws Exception {
    CommentsActivity comments = openComments();
    final ListView list = comments.findViewById(R.id.commentsList);
    // Waits until the first load, which finds no comments, has finished before posting.
    waitFor(() -> list.getAdapter() != null);
    ((EditText) comments.findViewById(R.id.name)).setText("grace");
    ((EditText) comments.findViewById(R.id.email)).setText("grace@example.org");
    ((EditText) comments.findViewById(R.id.commentText)).setText("So true");
    comments.findViewById(R.id.send).performClick();
    // One row means the post succeeded and the reload that follows it listed the new comment.
    waitFor(() -> rows(list) == 1);

    // Index 0 is the posted comment, because ServerTest clears the reviews before each test.
    Map<String, String> posted = QuoteServer.reviews.get(0);
    assertEquals("comment", posted.get("type"));
    assertEquals("So true", posted.get("review_field"));
    assertEquals(String.valueOf(quoteId), posted.get("quote_id"));
    assertEquals("grace@example.org", posted.get("email"));
    // A fresh screen without an intent gets its name only from the saved preferences.
    CommentsActivity reopened = Robolectric.buildActivity(CommentsActivity.class).setup().get();
    assertEquals("grace", ((EditText) reopened.findViewById(R.id.name)).getText().toString());

    // The like request reads the name and email from the same preferences that the post saved.
    Map<String, String> rating = QuoteActionsTest.tapLikeAndWaitForReview(main);
    assertEquals("grace", rating.get("name"));
    assertEquals("grace@example.org", rating.get("email"));
  }

  @Test
  public void anEmptyCommentIsRefused() throws Exception {
    CommentsActivity comments = openComments();
    comments.findViewById(R.id.send).performClick();
    assertEquals(comments.getString(R.string.empty_comment), ShadowToast.getTextOfLatestToast());
    // Gives any request time to arrive, so the empty list proves that nothing was sent.
    settle();
    assertTrue(QuoteServer.reviews.isEmpty());
  }
}
