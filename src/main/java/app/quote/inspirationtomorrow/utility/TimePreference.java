package app.quote.inspirationtomorrow.utility;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import app.quote.inspirationtomorrow.service.NotifJobService;

import java.util.Calendar;

/**
 * Picks the daily notification time with a TimePicker. The time is kept as millis under the
 * preference's key, and the job is scheduled for it.
 */
public class TimePreference extends DialogPreference {

  private static final int JOB_ID = 1;
  private TimePicker picker;

  public TimePreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected View onCreateDialogView() {
    picker = new TimePicker(getContext());
    return picker;
  }

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(getPersistedLong(calendar.getTimeInMillis()));
    picker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
    picker.setCurrentMinute(calendar.get(Calendar.MINUTE));
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    if (positiveResult) {
      // settheJob sets the calendar to the next run, whose millis are kept.
      Calendar calendar = Calendar.getInstance();
      settheJob(getContext(), picker.getCurrentHour(), picker.getCurrentMinute(), calendar);
      persistLong(calendar.getTimeInMillis());
    }
  }

  /**
   * Schedules NotifJobService to run next at hour:minute: today if that is still ahead, else
   * tomorrow. The calendar is set to that run.
   */
  public static void settheJob(Context context, int hour, int minute, Calendar calendar) {
    long now = System.currentTimeMillis();
    calendar.setTimeInMillis(now);
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    if (calendar.getTimeInMillis() <= now) {
      calendar.add(Calendar.DAY_OF_YEAR, 1);
    }
    long delay = calendar.getTimeInMillis() - now;
    JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, NotifJobService.class))
        .setMinimumLatency(delay)
        .setOverrideDeadline(delay)
        .build();
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    scheduler.schedule(job);
  }
}
