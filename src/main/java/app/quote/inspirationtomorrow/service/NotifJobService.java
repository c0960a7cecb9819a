package app.quote.inspirationtomorrow.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import app.quote.inspirationtomorrow.R;
import app.quote.inspirationtomorrow.utility.TimePreference;
import app.quote.inspirationtomorrow.utility.Utility;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Runs at the chosen time, fetches the day's quote, then schedules the next run.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NotifJobService extends JobService {
	public static final String LOG_TAC = NotifJobService.class.getSimpleName();
	
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(LOG_TAC, "This job executed succesfully");
        
        // Stored notification time in millis, or 0 when none was ever saved.
        long notifTime = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong(getApplicationContext().getString(R.string.pref_time_to_notif_key),0);
		
        Utility.getImageofToday(getApplicationContext());
		
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(notifTime);
        Log.e("time",Calendar.HOUR_OF_DAY+","+Calendar.MINUTE);
        // The stored hour and minute are passed as they are: 08:30 gives 8 and 30.
        TimePreference.settheJob(getApplicationContext(),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar);
		
		Log.d("TAG","Job set again");
        // The fetch goes on in the request queue. Returning false ends the job here, so the
        // system never stops it and onStopJob never cancels the next run set above.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        JobScheduler jobScheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
        // Cancels every job of this app, not only this one; false asks for no retry.
        jobScheduler.cancelAll();
        return false;
    }
}
