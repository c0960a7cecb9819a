/*
 * Checks the quote screen's actions against QuoteServer: like and unlike are sent as ratings and
 * kept in the "commentsuserinfo" preferences, a like the server cannot take is still kept, and the
 * wallpaper menu item sets the stored image or reports that it is missing. tapLikeAndWaitForReview
 * is also used by CommentsTest.
 */
package app.quote.inspirationtomorrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.widget.ImageView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import quoteserver.QuoteServer;

public class QuoteActionsTest extends ServerTest {

  static boolean shows(ImageView view, int drawable) {
    // Drawables made from the same resource share one ConstantState, so comparing them tells which
    // icon the view shows.
    return view.getDrawable().getConstantState()
        == view.getResources().getDrawable(drawable, view.getContext().getTheme()).getConstantState();
  }

  static Map<String, String> tapLikeAndWaitForReview(MainActivity activity) throws Exception {
    // Recording the size first lets the check find exactly one new review and return it by index.
    final int before = QuoteServer.reviews.size();
    // Clears any earlier toast, so a "Review Saved" from a previous tap cannot end the wait.
    ShadowToast.reset();
    activity.findViewById(R.id.likeImageView).performClick();
    waitFor(() -> "Review Saved".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(before + 1, QuoteServer.reviews.size());
    return QuoteServer.reviews.get(before);
  }

  @Test
  public void likeAndUnlikeAreKeptAndSent() throws Exception {
    MainActivity activity = QuoteScreenTest.launch();
    long id = waitForStoredQuote().getId();
    ImageView like = activity.findViewById(R.id.likeImageView);

    Map<String, String> rating = tapLikeAndWaitForReview(activity);
    assertTrue(shows(like, R.drawable.comments_liked));
    assertEquals("rating", rating.get("type"));
    assertEquals("1", rating.get("rating"));
    assertEquals(String.valueOf(id), rating.get("quote_id"));
    // The name is empty because no comment has saved one yet.
    assertEquals("", rating.get("name"));
    assertEquals(1, activity.getSharedPreferences("commentsuserinfo", Context.MODE_PRIVATE)
        .getInt("like" + id, -1));

    // A second launch reads the kept like, so it shows the liked icon, and a tap now sends "0".
    MainActivity later = QuoteScreenTest.launch();
    ImageView likeLater = later.findViewById(R.id.likeImageView);
    assertTrue(shows(likeLater, R.drawable.comments_liked));
    assertEquals("0", tapLikeAndWaitForReview(later).get("rating"));
    assertTrue(shows(likeLater, R.drawable.comments_notliked));
  }

  @Test
  public void aLikeTheServerCannotTakeShowsTheErrorAndStaysKept() throws Exception {
    MainActivity activity = QuoteScreenTest.launch();
    long id = waitForStoredQuote().getId();
    QuoteServer.stop();
    activity.findViewById(R.id.likeImageView).performClick();
    // String.valueOf covers the null returned before any toast has been shown.
    waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("NoConnectionError"));
    assertEquals(1, activity.getSharedPreferences("commentsuserinfo", Context.MODE_PRIVATE)
        .getInt("like" + id, -1));
  }

  @Test
  public void setAsWallpaperUsesTheDiskCopy() throws Exception {
    MainActivity activity = QuoteScreenTest.launch();
    waitForStoredQuote();
    // The stored quote has its disk copy, so the menu item can set the wallpaper from it.
    shadowOf(activity).clickMenuItem(R.id.action_wallpaper);
    assertEquals(activity.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
    assertNotNull(shadowOf(WallpaperManager.getInstance(activity))
        .getBitmap(WallpaperManager.FLAG_SYSTEM));
  }

  @Test
  public void setAsWallpaperWithoutAStoredImageSaysSo() throws Exception {
    // With the server stopped, no quote or image is stored, so the wallpaper cannot be set.
    QuoteServer.stop();
    MainActivity activity = QuoteScreenTest.launch();
    shadowOf(activity).clickMenuItem(R.id.action_wallpaper);
    assertEquals(activity.getString(R.string.image_not_available),
        ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(WallpaperManager.getInstance(activity))
        .getBitmap(WallpaperManager.FLAG_SYSTEM));
  }
}
