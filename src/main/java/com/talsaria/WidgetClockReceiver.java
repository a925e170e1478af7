/*
 * Keeps the digital clock widgets showing the current HH:mm through a chain of one-minute alarms.
 * Each broadcast redraws every WidgetClock instance with the current time and then schedules the
 * same timer intent for the start of the next minute. Any pending alarm is cancelled first, so
 * only one stays outstanding. On KitKat and later the alarm is set exact, because plain set may be
 * deferred there.
 */
package com.talsaria;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.galaxyparallax.cflowers.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WidgetClockReceiver extends BroadcastReceiver {
    public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Lookup and scheduling use this same intent with request code 1, so cancelAlarm finds the
     * alarm scheduleNextUpdate set.
     */
    public static final Intent timerIntent = new Intent("com.quametor.ACTION_TIMER");

    @Override
    public void onReceive(Context context, Intent intent) {
        final Calendar now = Calendar.getInstance();
        refreshWidgets(context, now);
        scheduleNextUpdate(context);
    }

    public static void refreshWidgets(Context context, Calendar now) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);

        if (awm != null) {
            // With no widgets placed the array is empty and nothing is updated.
            int[] appWidgetIds = awm.getAppWidgetIds(new ComponentName(context, WidgetClock.class));

            for (int appWidgetId : appWidgetIds) {
                RemoteViews views = new RemoteViews(context.getPackageName(),
                        R.layout.widget_digitalclock);

                views.setTextViewText(R.id.Time, timeFormat.format(now.getTime()));

                awm.updateAppWidget(appWidgetId, views);
            }

        }
    }

    public static void cancelAlarm(Context context) {
        // FLAG_NO_CREATE yields null when no matching alarm is pending, so there is nothing to
        // cancel.
        final PendingIntent pi = PendingIntent.getBroadcast(context, 1, timerIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT);
        if (pi != null) {
            final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            am.cancel(pi);
            pi.cancel();
        }
    }

    public static void scheduleNextUpdate(Context context) {
        final Calendar c = Calendar.getInstance();
        // Rounds down to the current minute and then adds one; e.g. 10:41:37.250 becomes
        // 10:42:00.000.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, 1);
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        cancelAlarm(context);
        PendingIntent pi = PendingIntent.getBroadcast(context, 1, timerIntent, PendingIntent.FLAG_ONE_SHOT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // RTC rather than RTC_WAKEUP, so a sleeping device gets the update when it next wakes.
            setExactAlarm(am, AlarmManager.RTC, c.getTimeInMillis(), pi);
        } else {
            am.set(AlarmManager.RTC, c.getTimeInMillis(), pi);
        }
    }

    /**
     * Kept in its own annotated method so the API 19 call stays separate from the pre-KitKat
     * branch.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static void setExactAlarm(AlarmManager am, int type, long time, PendingIntent pi) {
        am.setExact(type, time, pi);
    }
}
