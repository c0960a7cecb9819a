/*
 * Launches MainActivity while QuoteServer answers, waits until the screen shows either the
 * no-connection view or a stored quote with its disk copy, then prints the visible view tree, the
 * toolbar's menu items and each stored quote. print walks the views depth first, indenting each
 * level by two spaces.
 */
package app.quote.inspirationtomorrow;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.quote.inspirationtomorrow.models.Qoute;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (`mvn test -Dtest=Start`, see README): launches MainActivity on the Robolectric
 * host with the stand-in server answering and prints what the screen shows.
 */
public class Start extends ServerTest {

  @Test
  public void start() throws Exception {
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Either outcome ends the wait, so the printout is made offline as well as online.
    waitFor(() -> activity.findViewById(R.id.noconnection).getVisibility() == View.VISIBLE
        || Qoute.count(Qoute.class) == 1 && !Qoute.first(Qoute.class).getDisklink().isEmpty());
    print(activity.getWindow().getDecorView(), "");
    // The menu lives on the toolbar with appcompat's action_bar id; its items are read from there.
    Menu menu = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    for (int i = 0; i < menu.size(); i++) {
      System.out.println("menu item \"" + menu.getItem(i).getTitle() + "\"");
    }
    for (Qoute quote : Qoute.listAll(Qoute.class)) {
      System.out.println("stored quote " + quote.getId() + ": \"" + quote.getQuote() + "\" - "
          + quote.getAuthor() + ", image " + quote.getImage() + ", disk copy " + quote.getDisklink());
    }
  }

  /** Prints each shown view with its id, text or image. */
  static void print(View view, String indent) {
    // Hidden views are skipped along with all of their children.
    if (view.getVisibility() != View.VISIBLE) return;
    String line = indent + view.getClass().getSimpleName();
    // Views without an id have NO_ID, which is -1, and getResourceEntryName would throw for it, so
    // only positive ids are named.
    if (view.getId() > 0) line += " #" + view.getResources().getResourceEntryName(view.getId());
    if (view instanceof TextView) line += " \"" + ((TextView) view).getText() + "\"";
    // An ImageView with no drawable gets no size; for example, one with a 640x480 image gets "
    // image 640x480".
    if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
      line += " image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
          + ((ImageView) view).getDrawable().getIntrinsicHeight();
    }
    System.out.println(line);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        // Each level of children is indented by two more spaces.
        print(((ViewGroup) view).getChildAt(i), indent + "  ");
      }
    }
  }
}
