/*
 * Checks the daily notification: picking a time in settings stores it and schedules
 * NotifJobService; a run of that job reschedules itself, fetches and stores today's quote and
 * posts a notification. A tap on the notification opens MainActivity, no notification is posted
 * without a stored quote, and onStopJob clears pending jobs. Each check of the schedule reads the
 * JobScheduler's pending jobs through assertNextRunAt.
 */
package app.quote.inspirationtomorrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

import app.quote.inspirationtomorrow.models.Qoute;
import app.quote.inspirationtomorrow.service.NotifJobService;
import app.quote.inspirationtomorrow.utility.TimePreference;
import app.quote.inspirationtomorrow.utility.Utility;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class NotificationTest extends ServerTest {

  /**
   * The application, scheduler and notification manager all come from Robolectric, so the tests
   * read what the app scheduled and posted.
   */
  final Application app = RuntimeEnvironment.getApplication();
  final JobScheduler scheduler = app.getSystemService(JobScheduler.class);
  final NotificationManager notifications = app.getSystemService(NotificationManager.class);

  /** The one pending job starts NotifJobService at the next hour:minute. */
  void assertNextRunAt(int hour, int minute) {
    // Works out the next run the same way as settheJob: at 09:00 a time of 8:30 moves to tomorrow,
    // a latency of about 23.5 hours; at 07:00 the latency is 5,400,000 ms.
    Calendar next = Calendar.getInstance();
    long now = next.getTimeInMillis();
    next.set(Calendar.HOUR_OF_DAY, hour);
    next.set(Calendar.MINUTE, minute);
    next.set(Calendar.SECOND, 0);
    next.set(Calendar.MILLISECOND, 0);
    if (next.getTimeInMillis() <= now) next.add(Calendar.DAY_OF_YEAR, 1);
    List<JobInfo> jobs = scheduler.getAllPendingJobs();
    // Jobs scheduled with the same id replace one another, so a second schedule must not leave two
    // pending jobs.
    assertEquals(1, jobs.size());
    assertEquals(NotifJobService.class.getName(), jobs.get(0).getService().getClassName());
    // "now" is read after the job was scheduled, so the latency may differ by a few seconds; 5000
    // ms is the allowed gap.
    assertEquals(next.getTimeInMillis() - now, jobs.get(0).getMinLatencyMillis(), 5000);
  }

  @Test
  public void choosingATimeKeepsItAndSchedulesTheJob() {
    MainActivity main = QuoteScreenTest.launch();
    shadowOf(main).clickMenuItem(R.id.action_settings);
    Intent started = shadowOf(main).getNextStartedActivity();
    SettingsActivity settings =
        Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
    String key = settings.getString(R.string.pref_time_to_notif_key);
    TimePreference preference = (TimePreference) settings.findPreference(key);
    preference.performClick(settings.getPreferenceScreen());
    // The picker is a private field, so it is reached by reflection to set 8:30.
    TimePicker picker = ReflectionHelpers.getField(preference, "picker");
    picker.setCurrentHour(8);
    picker.setCurrentMinute(30);
    ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the dialog's work on the main looper, so onDialogClosed has stored the time and
    // scheduled the job before the checks.
    shadowOf(main.getMainLooper()).idle();

    Calendar kept = Calendar.getInstance();
    // The default of 0 would fail the hour and minute checks if nothing had been stored.
    kept.setTimeInMillis(PreferenceManager.getDefaultSharedPreferences(app).getLong(key, 0));
    assertEquals(8, kept.get(Calendar.HOUR_OF_DAY));
    assertEquals(30, kept.get(Calendar.MINUTE));
    assertNextRunAt(8, 30);
  }

  @Test
  public void theDailyJobFetchesNotifiesAndSchedulesTheNextRun() throws Exception {
    Calendar chosen = Calendar.getInstance();
    chosen.set(Calendar.HOUR_OF_DAY, 8);
    chosen.set(Calendar.MINUTE, 30);
    // Stores 8:30 as the chosen time before the job runs, so the check below can expect the job to
    // schedule its next run for 8:30.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putLong(app.getString(R.string.pref_time_to_notif_key), chosen.getTimeInMillis()).commit();

    NotifJobService job = Robolectric.buildService(NotifJobService.class).create().get();
    // The system stops a job that is still running once its time is up.
    if (job.onStartJob(null)) job.onStopJob(null);
    assertNextRunAt(8, 30);
    waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
    Notification posted = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals(app.getString(R.string.app_name), shadowOf(posted).getContentTitle());
    assertEquals(todaysQuote().getString("author"), shadowOf(posted).getContentText());
    // The job also stores the fetched quote; its id must match the quote the server gives today.
    assertEquals(todaysQuote().getLong("id"), (long) waitForStoredQuote().getId());
  }

  @Test
  public void aTapOnTheNotificationOpensTheQuoteScreen() throws Exception {
    // notifyUser needs a stored quote to build the notification.
    new Qoute(7, "u", "Title", "Quote", "Author", "Period", "x.png").save();
    Utility.notifyUser(app);
    // Sending the content intent makes Robolectric record the activity that it starts.
    shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
  }

  @Test
  public void noStoredQuoteMeansNoNotification() {
    Utility.notifyUser(app);
    assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
  }

  @Test
  public void stoppingTheJobCancelsTheAppsJobs() {
    TimePreference.settheJob(app, 8, 30, Calendar.getInstance());
    // onStopJob returns false, asking for no reschedule, and leaves no pending job.
    assertFalse(Robolectric.buildService(NotifJobService.class).create().get().onStopJob(null));
    assertTrue(scheduler.getAllPendingJobs().isEmpty());
  }
}
