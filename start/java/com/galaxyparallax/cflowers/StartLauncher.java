/*
 * Prints the launcher screen's state step by step, along the same path MainActivityTest asserts.
 * It starts MainActivity, presses open with nothing picked, taps the third and then the fifth
 * thumbnail, and presses open again. print drains the main looper and then reads each card's radio
 * button and background colour; press reports which activity, if any, the click started and with
 * what itemID.
 */
package com.galaxyparallax.cflowers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import androidx.recyclerview.widget.RecyclerView;
import com.quametor.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Starts the launcher screen, taps the third and the fifth wallpaper and presses the button. */
public class StartLauncher {
    public static void show() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = activity.findViewById(R.id.image_list);
        Button open = activity.findViewById(R.id.open_button);
        System.out.println("Launcher screen:");
        print(list, "started");
        press(activity, open);
        // Child indexes 2 and 4 are the third and fifth cards.
        list.getChildAt(2).performClick();
        print(list, "third tapped");
        list.getChildAt(4).performClick();
        print(list, "fifth tapped");
        press(activity, open);
    }

    static void print(RecyclerView list, String when) {
        // Draining first applies the rebind a click queues, so the marks printed match the latest
        // tap.
        ShadowLooper.idleMainLooper();
        StringBuilder line = new StringBuilder("  " + when + ", " + list.getChildCount() + " thumbnails:");
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            boolean checked = ((RadioButton) item.findViewById(R.id.card_radio_button)).isChecked();
            int background = ((ColorDrawable) item.findViewById(R.id.card_linear_layout).getBackground()).getColor();
            // Each card prints as "a" plus its index, then (x) or ( ), then light, dark or other
            // for LTGRAY, DKGRAY or anything else. For example, the checked fifth card prints "a4
            // (x) light".
            line.append(" a").append(i).append(checked ? " (x)" : " ( )")
                    .append(background == Color.LTGRAY ? " light" : background == Color.DKGRAY ? " dark" : " other");
        }
        System.out.println(line);
    }

    static void press(MainActivity activity, Button open) {
        open.performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so each press reports
        // only what that press started. When nothing was started, "nothing" is printed and no
        // itemID is read.
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("  button \"" + open.getText() + "\" opens: " + (started == null ? "nothing"
                : started.getComponent().getClassName() + " with itemID " + started.getIntExtra("itemID", -1)));
    }
}
