/*
 * Robolectric tests of the clock widget's minute tick. Widgets are bound through
 * ShadowAppWidgetManager, broadcasts go straight to WidgetClock, and the main looper is drained
 * after each one. assertNow then checks the shown HH:mm text and that exactly one RTC alarm is
 * pending at a whole minute. The second test calls WidgetClockReceiver's schedule and cancel
 * helpers twice each, to check that repeats neither add alarms nor fail when none is pending.
 */
package com.talsaria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.os.Looper;
import android.widget.TextView;
import com.galaxyparallax.cflowers.R;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class WidgetClockTest {
    /**
     * JUnit makes a new instance for each test, so these fields and shadows are fresh for each
     * test.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
    ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
    ComponentName clock = new ComponentName(ctx, WidgetClock.class);

    TextView time(int id) {
        return widgets.getViewFor(id).findViewById(R.id.Time);
    }

    // The widgets show HH:mm of now, and one RTC alarm waits for the next whole minute.
    void assertNow(long before, int... ids) {
        // The text may match the minute at either end of the window, because the clock can roll
        // over to a new minute between before and after.
        long after = new Date().getTime();
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        for (int id : ids) {
            String t = time(id).getText().toString();
            assertTrue(t, t.equals(hhmm.format(before)) || t.equals(hhmm.format(after)));
        }
        List<ScheduledAlarm> list = alarms.getScheduledAlarms();
        assertEquals(1, list.size());
        assertEquals(AlarmManager.RTC, list.get(0).type);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(list.get(0).triggerAtTime);
        // Seconds and milliseconds are never negative, so their sum is zero only when both are
        // zero.
        assertEquals(0, at.get(Calendar.SECOND) + at.get(Calendar.MILLISECOND));
        // Example: before is 10:15:20.5 and after is a moment later; the trigger must be
        // 10:16:00.000, which is later than before and within one minute of after.
        assertTrue(at.getTimeInMillis() > before && at.getTimeInMillis() <= after + 60000);
    }

    void send(String action, int... ids) {
        ctx.sendBroadcast(new Intent(action).setComponent(clock)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
        // The broadcast is delivered on the main looper, so idling runs the receiver before
        // anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placedClocksTickEveryMinuteUntilRemoved() {
        long before = new Date().getTime();
        widgets.bindAppWidgetId(1, clock);
        widgets.bindAppWidgetId(2, clock);
        send(AppWidgetManager.ACTION_APPWIDGET_UPDATE, 1, 2);
        assertNow(before, 1, 2);

        // Blanking both texts lets the next assertNow prove that firing the alarm rewrote both
        // widgets.
        time(1).setText("");
        time(2).setText("");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The fired alarm's intent is handled on the main looper, so the looper must be idled
        // before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertNow(before, 1, 2);

        // DISABLED is sent with an empty id array and must leave no alarm pending.
        send(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void oneAlarmAtNextWholeMinuteAndCancelWithNonePending() {
        long before = new Date().getTime();
        WidgetClockReceiver.scheduleNextUpdate(ctx);
        WidgetClockReceiver.scheduleNextUpdate(ctx);
        // With no ids, assertNow checks only the alarm. Exactly one alarm must exist after two
        // schedule calls.
        assertNow(before);
        WidgetClockReceiver.cancelAlarm(ctx);
        WidgetClockReceiver.cancelAlarm(ctx);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
