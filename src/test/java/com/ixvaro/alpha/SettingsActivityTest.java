/*
 * Drives SettingsActivity as a user would, then checks what the scene, or a separately built
 * WallpaperScene, reads back. tap builds the activity on first use, clicks every row with the
 * given key, and can then pick an item in the dialog that opens. type taps the row, replaces the
 * dialog's text and presses OK. The main looper is idled after each step, so dialogs and listeners
 * run before the next step.
 */
package com.ixvaro.alpha;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.text.Editable;
import android.widget.ListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen used as a user would: rows tapped, list items picked, text typed. */
public class SettingsActivityTest extends SceneCase {
    SettingsActivity a;

    void tap(String key, int item) {
        // The activity is built once per test and reused, so later taps act on the same screen.
        if (a == null) a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListAdapter rows = a.getPreferenceScreen().getRootAdapter();
        // Only rows on the root screen are searched; a key that isn't there clicks nothing.
        for (int i = 0; i < rows.getCount(); i++)
            if (key.equals(((Preference) rows.getItem(i)).getKey())) a.getListView().performItemClick(null, i, i);
        idle();
        // A negative item skips the list pick, for rows that open no list dialog.
        if (item >= 0) ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    void type(String key, String text) {
        tap(key, -1);
        EditTextPreference edit = (EditTextPreference) a.findPreference(key);
        Editable typed = edit.getEditText().getText();
        typed.replace(0, typed.length(), text);
        ((AlertDialog) edit.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void snowItemsLaidOutOnNextResize() throws Exception {
        start();
        tap("settings_items_key", -1);
        // Picking item 3 saves snow, but items stay null until the next resize lays them out.
        tap("settings_items_type", 3);
        assertNull(s.items);
        d.resize(1080, 1920);
        assertEquals("snow", get(s.items, "effectType"));
        assertTrue(s.assets.isLoaded("item/snow.png"));
    }

    @Test
    public void rippleSizeNotANumberFallsBackTo30() {
        // Built before either edit, this scene still reflects each typed value.
        WallpaperScene scene = new WallpaperScene(org.robolectric.RuntimeEnvironment.getApplication());
        type("settings_ripple_size_key", "45");
        assertEquals(45, scene.rippleSize, 0);
        type("settings_ripple_size_key", "abc");
        // Text that isn't a number falls back to 30.
        assertEquals(30, scene.rippleSize, 0);
    }

    @Test
    public void imageListTakesOnlyIdsAndCommas() throws Exception {
        start();
        // Characters other than digits and commas are stripped on save, so "1, 3a" becomes "1,3".
        type("settings_bg_iconselect_key", "1, 3a");
        assertEquals("1,3", ((EditTextPreference) a.findPreference("settings_bg_iconselect_key")).getText());
        d.resize(1080, 1920);
        assertArrayEquals(new String[]{"1", "3"}, s.images.ids);
    }
}
