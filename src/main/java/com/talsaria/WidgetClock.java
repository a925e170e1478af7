package com.talsaria;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import java.util.Calendar;

/**
 * The clock widget: placing one shows the time and arms the next-minute alarm, which
 * WidgetClockReceiver then keeps re-arming; removing the last one cancels it.
 */
public class WidgetClock extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The current time is drawn at once so a new widget does not wait for the first alarm.
        WidgetClockReceiver.refreshWidgets(context, Calendar.getInstance());
        // The alarm is armed on every update, and WidgetClockReceiver keeps it going from then on.
        WidgetClockReceiver.scheduleNextUpdate(context);
    }

    @Override
    public void onDisabled(Context context) {
        // This runs only after the last instance is removed.
        WidgetClockReceiver.cancelAlarm(context);
    }
}
