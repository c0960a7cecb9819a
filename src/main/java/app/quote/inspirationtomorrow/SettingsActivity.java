package app.quote.inspirationtomorrow;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Holds the settings of res/xml/preferences: the notification time.
 */
public class SettingsActivity extends PreferenceActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);
  }
}
