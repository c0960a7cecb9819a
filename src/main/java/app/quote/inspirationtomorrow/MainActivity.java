/*
 * Shows ContentFragment full-screen and offers a menu whose settings item opens SettingsActivity.
 */
package app.quote.inspirationtomorrow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Shows the quote of the day in ContentFragment; its menu opens the settings.
 */
public class MainActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // When the activity is recreated, the fragment manager restores the existing ContentFragment
    // itself; adding it again would stack a second copy.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(android.R.id.content, ContentFragment.newInstance())
          .commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_settings) {
      startActivity(new Intent(this, SettingsActivity.class));
      // Returning true consumes the settings item; any other item goes to the superclass.
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
