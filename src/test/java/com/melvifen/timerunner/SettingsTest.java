/*
 * Robolectric tests that check the settings screen opens on its stored defaults, saves each
 * checkbox and orientation change to shared preferences straight away, and applies keep-screen-on
 * and landscape to itself at once. A second Settings instance confirms the saved values are read
 * back. Pausing and resuming a Programs activity built before the changes confirms it picks them
 * up on resume. Two short tests check the text on the info and help screens.
 */
package com.melvifen.timerunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * BOXES and KEYS are parallel by index: each checkbox id pairs with the preference key at the
	 * same position, and the defaults array in the test follows the same order.
	 */
	private static final int[] BOXES = { R.id.settVibrateSilent, R.id.settPauseIfRinging, R.id.settKeepAlive,
			R.id.settDrawCurrent, R.id.settDrawTotal, R.id.settKeepScreenOn, R.id.settShowProg };
	private static final String[] KEYS = { "vibratesilent", "pauseifringing", "keepalive", "drawcurrent",
			"drawtotal", "screenon", "showProg" };

	private static boolean keepsScreenOn(Activity a) {
		// Masking the window flags tests whether FLAG_KEEP_SCREEN_ON is set.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void settingsShowStoredValuesSaveEachChangeAndApplyAtOnce() {
		ActivityController<Programs> programs = Robolectric.buildActivity(Programs.class).setup();
		Settings s = Robolectric.buildActivity(Settings.class).setup().get();
		boolean[] defaults = { false, true, false, true, true, false, true };
		for (int i = 0; i < BOXES.length; i++) {
			CheckBox box = (CheckBox) s.findViewById(BOXES[i]);
			assertEquals(KEYS[i], defaults[i], box.isChecked());
			// One click flips each box, so every stored value should end up the opposite of its
			// default.
			box.performClick();
		}
		((RadioButton) s.findViewById(R.id.radio03)).performClick();
		assertFalse(((RadioButton) s.findViewById(R.id.radio01)).isChecked());
		assertTrue(keepsScreenOn(s));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, s.getRequestedOrientation());

		SharedPreferences prefs = s.getSharedPreferences("TIMERUNNERSETT", Activity.MODE_PRIVATE);
		for (int i = 0; i < KEYS.length; i++) assertEquals(KEYS[i], !defaults[i], prefs.getBoolean(KEYS[i], defaults[i]));
		// Choosing radio03 is stored as orientation 2.
		assertEquals(2, prefs.getInt("orientation", 0));

		// A fresh instance can only show the flipped values if it reads them from preferences.
		Settings again = Robolectric.buildActivity(Settings.class).setup().get();
		for (int i = 0; i < BOXES.length; i++)
			assertEquals(KEYS[i], !defaults[i], ((CheckBox) again.findViewById(BOXES[i])).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.radio03)).isChecked());

		// Programs existed before the changes, so it shows keep-screen-on and landscape only if
		// resume rereads the settings.
		programs.pause().resume();
		assertTrue(keepsScreenOn(programs.get()));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, programs.get().getRequestedOrientation());
	}

	@Test
	public void infoShowsTheVersionFromTheManifest() {
		Info info = Robolectric.buildActivity(Info.class).setup().get();
		assertEquals("Version 1.0\nby Jane Doe", ((TextView) info.findViewById(R.id.infoVersion)).getText().toString());
	}

	@Test
	public void helpShowsItsTitle() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		assertEquals("Help", ((TextView) help.findViewById(R.id.helpTitle)).getText().toString());
	}
}
