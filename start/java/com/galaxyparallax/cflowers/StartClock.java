/*
 * Places one clock widget as a home screen would. It binds id 1 to WidgetClock, sends that widget
 * an APPWIDGET_UPDATE broadcast and drains the main looper so the receiver runs. It then reads the
 * Time text from the shadow's view for the widget and the next alarm from the shadow AlarmManager,
 * and prints both, with the trigger time down to milliseconds.
 */
package com.galaxyparallax.cflowers;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import com.talsaria.WidgetClock;
import java.text.SimpleDateFormat;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/** Places a clock widget as a home screen would and prints its text and the pending alarm. */
public class StartClock {
    public static void show() {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        ComponentName clock = new ComponentName(context, WidgetClock.class);
        shadowOf(widgets).bindAppWidgetId(1, clock);
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(clock)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
        // The broadcast is only delivered when the main looper runs, so the looper must be idled
        // before the view is read.
        ShadowLooper.idleMainLooper();
        TextView time = shadowOf(widgets).getViewFor(1).findViewById(R.id.Time);
        ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        // Prints "none" when no alarm is pending, and plain "at" for any alarm type other than
        // RTC.
        System.out.println("Clock widget: shows " + time.getText() + ", next update alarm "
                + (alarm == null ? "none" : (alarm.type == AlarmManager.RTC ? "RTC at " : "at ")
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(alarm.triggerAtTime)));
    }
}
