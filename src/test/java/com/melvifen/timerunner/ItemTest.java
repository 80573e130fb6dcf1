/*
 * Drives the timer screen, the Item activity, under Robolectric against a real Database. Each test
 * inserts a program with timers, starts the activity with its id, and taps buttons, menu cells and
 * dialogs. It then checks the list rows, labels, bars, stored rows, the sounds played and the
 * vibration. Media playback is faked so every sound source the app loads is recorded in played.
 * The countdown runs on its own thread in real time, so waitFor keeps draining the main looper
 * until a condition holds. The menu, confirm, find and row helpers come from ProgramsTest.
 */
package com.melvifen.timerunner;

import static com.melvifen.timerunner.ProgramsTest.clickMenu;
import static com.melvifen.timerunner.ProgramsTest.confirm;
import static com.melvifen.timerunner.ProgramsTest.find;
import static com.melvifen.timerunner.ProgramsTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ItemTest {

	private Context app;
	private Database db;
	/**
	 * Set by start to the latest activity; tearDown destroys only this one, so a test that starts
	 * a second activity first destroys the one before it.
	 */
	private ActivityController<Item> controller;
	/**
	 * Every data source the fake media player is asked about, in order; tests compare it with
	 * sound(...) URIs to tell which clips played and how often.
	 */
	private final List<DataSource> played = new ArrayList<DataSource>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		db = new Database(app);
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// The music stream is set to volume 5 just above, so signals are not muted by default; the
		// provider records each source and reports it as a 500 ms clip with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
	}

	@After
	public void tearDown() {
		// Tests that already destroyed their activity set controller to null to skip this.
		if (controller != null) controller.pause().stop().destroy();
		db.Close();
	}

	/** A program whose flags are 1 when given, with timers of name:seconds:color:vibration:sound. */
	private int program(int vibration, int sound, int repeat, int repeatCount, String... timers) {
		// Every program is named Gym; repeatCount is what the repeat dialog shows and
		// getProgramRepeat returns.
		int id = (int) db.insertProgram("Gym", "", vibration, sound, repeat, "Legs", repeatCount);
		for (int i = 0; i < timers.length; i++) {
			// The limit -1 keeps trailing empty fields; "Warm:90:1:0:0" gives name Warm, 90 s,
			// color 1, vibration 0, sound 0, and the loop index is passed as the timer's place, so
			// rows list in argument order.
			String[] t = timers[i].split(":", -1);
			db.insertItem(t[0], String.valueOf(id), t[1], t[2], String.valueOf(i), t[3], t[4]);
		}
		return id;
	}

	private Item start(int progId) {
		Intent intent = new Intent(app, Item.class).putExtra("PROG_ID", progId);
		// setup runs create, start and resume; the idle that follows runs posted work so the list
		// and labels are filled before any assertion.
		controller = Robolectric.buildActivity(Item.class, intent).setup();
		idle();
		return controller.get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String time(Item a) {
		return text(a.getWindow().getDecorView(), R.id.timeText);
	}

	private static ListView list(Item a) {
		return (ListView) a.findViewById(R.id.itemList);
	}

	private static int resId(ImageView view) {
		// Robolectric records which resource a drawable was loaded from, so comparing ids tells,
		// for example, the play icon from the pause icon.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static DrawViewItem bar(Item a) {
		return (DrawViewItem) a.findViewById(R.id.drawView);
	}

	private DataSource sound(int resId) {
		// Same android.resource URI form as the entries in played, so equality checks match.
		return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + resId);
	}

	private static void idle() {
		// The main looper is paused under Robolectric; work posted to it, including updates from
		// the countdown thread, runs only when drained here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the tick thread run, on the clock, until the condition holds. */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fifteen seconds of wall-clock time, because the countdown ticks in real time; the loop
		// sleeps 20 ms between checks and fails with "timed out" after the limit.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private static void menu(Item a, String caption) {
		// The item_list button opens the custom menu popup, whose cell clickMenu then taps by
		// caption.
		a.findViewById(R.id.item_list).performClick();
		clickMenu(caption);
	}

	private static void tap(Item a, int position) {
		// Passes the row view, and its position as both position and id, as a real tap would.
		list(a).performItemClick(list(a).getChildAt(position), position, position);
	}

	private static void createTimer(Item a, String name) {
		menu(a, "Create");
		Dialog d = a.crDialog.getDialog();
		((EditText) d.findViewById(R.id.itemName)).setText(name);
		// One press of plus-seconds gives a 1-second timer, enough to pass the zero-time check.
		d.findViewById(R.id.plusseconds).performClick();
		d.findViewById(R.id.editItemOkBtn).performClick();
	}

	private static void play(Item a) {
		a.findViewById(R.id.item_play).performClick();
	}

	/** Waits until a run ends on its own and checks that the screen says so. */
	private static void waitForStop(final Item a) throws Exception {
		// The play icon returns when a run has ended.
		waitFor(() -> resId((ImageButton) a.findViewById(R.id.item_play)) == R.drawable.button_play);
		assertEquals(a.getString(R.string.text_stopped), time(a));
	}

	@Test
	public void showsNameTimersBarsAndBanner() {
		Item a = start(program(0, 0, 0, 0, "Warm:90:1:0:0", ":30:2:0:0"));
		assertEquals("Gym", text(a.getWindow().getDecorView(), R.id.programText));
		// 90 s shows as 00:01:30 under the name; a timer with an empty name shows its time alone.
		assertEquals("Warm\n00:01:30", row(list(a), 0));
		assertEquals("00:00:30", row(list(a), 1));
		// Color 1 gives the red row background and color 2 the blue one.
		assertEquals(R.drawable.redbuttonlist, shadowOf(list(a).getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bluebuttonlist, shadowOf(list(a).getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(View.VISIBLE, a.findViewById(R.id.drawView).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.drawView2).getVisibility());
		assertTrue(((ViewGroup) a.findViewById(R.id.itemLinearLayout1)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void settingsHideNameAndBars() {
		// Written before start so the new activity sees them.
		app.getSharedPreferences("TIMERUNNERSETT", Context.MODE_PRIVATE).edit()
				.putBoolean("showProg", false).putBoolean("drawcurrent", false).putBoolean("drawtotal", false).commit();
		Item a = start(program(0, 0, 0, 0, "Warm:90:1:0:0"));
		assertEquals(View.GONE, a.findViewById(R.id.programText).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.drawView).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.drawView2).getVisibility());
	}

	@Test
	public void createDialogWrapsTimePlaysSoundAndAppendsTimer() throws Exception {
		int id = program(0, 0, 0, 0, "Warm:90:0:0:0");
		Item a = start(id);
		menu(a, "Create");
		Dialog d = a.crDialog.getDialog();
		View root = d.getWindow().getDecorView();
		// Hours wrap both ways: minus from 0 gives 99, plus from 99 gives 0.
		d.findViewById(R.id.minushours).performClick();
		assertEquals("99", text(root, R.id.hourstext));
		d.findViewById(R.id.plushours).performClick();
		assertEquals("0", text(root, R.id.hourstext));
		// Seconds wrap from 0 to 59 without borrowing a minute; one plus-minute then makes 1:59,
		// saved as the row 00:01:59.
		d.findViewById(R.id.minusseconds).performClick();
		d.findViewById(R.id.plusminutes).performClick();
		assertEquals("59", text(root, R.id.secondstext));
		((EditText) d.findViewById(R.id.itemName)).setText("Lap");
		((Spinner) d.findViewById(R.id.colorSpinner)).setSelection(3);
		((Spinner) d.findViewById(R.id.soundSpinner)).setSelection(2);
		((Spinner) d.findViewById(R.id.vibrateSpinner)).setSelection(4);
		// Choosing sound position 2 previews its clip, which plays once the looper runs.
		idle();
		assertTrue(played.contains(sound(R.raw.voice2)));
		d.findViewById(R.id.editItemOkBtn).performClick();
		assertFalse(d.isShowing());
		// The new timer is appended after Warm, as row 1.
		assertEquals("Lap\n00:01:59", row(list(a), 1));
		TRItem lap = db.getAllItems(id).get(1);
		assertEquals(3, lap.color);
		assertEquals(2, lap.sound);
		assertEquals(4, lap.vibration);

		controller.pause().stop().destroy();
		// Second case: adding a timer while a run is paused must leave the run state as it was.
		final Item paused = start(program(0, 0, 0, 0, "Warm:1:0:0:0", "Run:5:0:0:0"));
		play(paused);
		// Warm's 1 s has passed and Run is one second in.
		waitFor(() -> "00:00:04".equals(time(paused)));
		play(paused);
		createTimer(paused, "End");
		// Finished timers leave the list during a run, so Run plus the new End make 2.
		assertEquals(2, list(paused).getAdapter().getCount());
		assertEquals("00:00:04", time(paused));
		assertEquals(4, bar(paused).w);
		assertEquals(5, (int) ReflectionHelpers.getField(paused.findViewById(R.id.drawView2), "w"));
	}

	@Test
	public void createDialogWithZeroTimeAlertsAndStays() {
		int id = program(0, 0, 0, 0);
		Item a = start(id);
		menu(a, "Create");
		Dialog d = a.crDialog.getDialog();
		d.findViewById(R.id.editItemOkBtn).performClick();
		assertEquals(a.getString(R.string.text_enter_time),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(d.isShowing());
		assertEquals(0, db.getAllItems(id).size());
	}

	@Test
	public void editFillsTheDialogAndSavesOnlyWhenStopped() throws Exception {
		int id = program(0, 0, 0, 0, "Warm:90:1:3:0", "Run:30:0:0:0");
		Item a = start(id);
		tap(a, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.edititem_edit).performClick();
		Dialog d = a.edDialog.getDialog();
		View root = d.getWindow().getDecorView();
		assertEquals("Warm", text(root, R.id.itemName));
		// The stored 90 s is split into 1 minute and 30 seconds.
		assertEquals("1", text(root, R.id.minutestext));
		assertEquals("30", text(root, R.id.secondstext));
		assertEquals(1, ((Spinner) d.findViewById(R.id.colorSpinner)).getSelectedItemPosition());
		assertEquals(3, ((Spinner) d.findViewById(R.id.vibrateSpinner)).getSelectedItemPosition());
		// 90 + 1 = 91 s, shown as 00:01:31.
		d.findViewById(R.id.plusseconds).performClick();
		((EditText) d.findViewById(R.id.itemName)).setText("Walk");
		d.findViewById(R.id.editItemOkBtn).performClick();
		assertEquals("Walk\n00:01:31", row(list(a), 0));
		assertEquals(91, db.getAllItems(id).get(0).seconds);
		tap(a, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.edititem_edit).performClick();
		// Recreating with the edit dialog open restores its fragment under the tag "edititemfrag",
		// still holding the second timer's 30 s; saving it must leave the first timer's name
		// alone.
		controller.recreate();
		a = controller.get();
		d = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("edititemfrag")).getDialog();
		assertEquals("30", text(d.getWindow().getDecorView(), R.id.secondstext));
		d.findViewById(R.id.editItemOkBtn).performClick();
		assertEquals("Walk", db.getAllItems(id).get(0).name);
		assertEquals(30, db.getAllItems(id).get(1).seconds);

		// During a run a tap only shows a toast; the latest dialog stays the one seen before the
		// tap.
		play(a);
		Dialog itemDialog = ShadowDialog.getLatestDialog();
		tap(a, 0);
		assertEquals(a.getString(R.string.text_stop_first), ShadowToast.getTextOfLatestToast());
		assertTrue(itemDialog == ShadowDialog.getLatestDialog());
	}

	@Test
	public void deleteAfterConfirmRemovesTheTimer() {
		int id = program(0, 0, 0, 0, "Warm:90:1:0:0", "Run:30:0:0:0");
		Item a = start(id);
		tap(a, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.edititem_delete).performClick();
		confirm();
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("Run", db.getAllItems(id).get(0).name);
	}

	@Test
	public void upAndDownMoveCreatedTimersOnePlaceAndTheOrderIsKept() {
		int id = program(0, 0, 0, 0);
		Item a = start(id);
		for (String name : new String[] { "A", "B", "C", "D" }) createTimer(a, name);
		tap(a, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.edititem_up).performClick();
		tap(a, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.edititem_down).performClick();
		List<String> names = new ArrayList<String>();
		for (TRItem item : db.getAllItems(id)) names.add(item.name);
		assertEquals(Arrays.asList("B", "A", "D", "C"), names);
		controller.pause().stop().destroy();
		// A fresh activity reads the order back from the database, so D is still third.
		a = start(id);
		assertEquals("D\n00:00:01", row(list(a), 2));
	}

	@Test
	public void runCountsDownSignalsEachTimerAndStops() throws Exception {
		// Sound and vibration are on for the program; Warm has vibration 2 and sound 1, Run
		// vibration 1 and sound 3.
		final Item a = start(program(1, 1, 0, 0, "Warm:2:0:2:1", "Run:1:0:1:3"));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		play(a);
		waitFor(() -> "00:00:01".equals(time(a)));
		// One second into Warm's 2 s, the current bar is at 1 of 2.
		assertEquals(1, bar(a).w);
		assertEquals(2, bar(a).max);
		waitFor(() -> list(a).getAdapter().getCount() == 1);
		// Warm's vibration 2 is played as a pattern: no delay, 200 ms on, 200 ms off, 200 ms on.
		assertArrayEquals(new long[] { 0, 200, 200, 200 }, shadowOf(vibrator).getPattern());
		waitForStop(a);
		// Run's vibration 1 is a single 200 ms buzz.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		assertEquals(Arrays.asList(sound(R.raw.voice1), sound(R.raw.voice4)), played);
		// The list is refilled with both timers after the run stops.
		assertEquals(2, list(a).getAdapter().getCount());
	}

	@Test
	public void playPausesAndResumesAndAnEmptyProgramOnlyAlerts() throws Exception {
		final Item a = start(program(0, 0, 0, 0, "Warm:9:0:0:0"));
		play(a);
		waitFor(() -> "00:00:08".equals(time(a)));
		play(a);
		assertEquals(R.drawable.button_play, resId((ImageButton) a.findViewById(R.id.item_play)));
		// A second and a half of real time passes while paused, yet the clock stays put.
		Thread.sleep(1500);
		idle();
		assertEquals("00:00:08", time(a));
		play(a);
		assertEquals(R.drawable.button_pause, resId((ImageButton) a.findViewById(R.id.item_play)));
		waitFor(() -> "00:00:07".equals(time(a)));

		controller.pause().stop().destroy();
		// Second case: a program with no timers.
		Item empty = start(program(0, 0, 0, 0));
		play(empty);
		assertEquals(empty.getString(R.string.text_program_empty),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(R.drawable.button_play, resId((ImageButton) empty.findViewById(R.id.item_play)));
	}

	@Test
	public void stopAfterConfirmReturnsToStoppedWithFullBars() throws Exception {
		final Item a = start(program(0, 0, 0, 0, "Warm:9:0:0:0", "Run:5:0:0:0"));
		play(a);
		waitFor(() -> "00:00:08".equals(time(a)));
		a.findViewById(R.id.item_stop).performClick();
		confirm();
		assertEquals(a.getString(R.string.text_stopped), time(a));
		// Stopping resets the current bar's max to 100 and refills the list.
		assertEquals(100, bar(a).max);
		assertEquals(2, list(a).getAdapter().getCount());
		assertEquals(R.drawable.button_play, resId((ImageButton) a.findViewById(R.id.item_play)));
	}

	@Test
	public void skipAfterConfirmEndsTheCurrentTimerAndStartsTheNext() throws Exception {
		// Only Warm has a sound.
		final Item a = start(program(0, 1, 0, 0, "Warm:9:0:0:1", "Run:5:0:0:0"));
		play(a);
		a.findViewById(R.id.item_skip).performClick();
		confirm();
		assertEquals("Run\n00:00:05", row(list(a), 0));
		assertEquals(5, bar(a).max);
		// Skipped before it ran out, Warm's sound never plays.
		assertTrue(played.isEmpty());
		waitFor(() -> "00:00:04".equals(time(a)));
	}

	@Test
	public void repeatSettingsSaveTheCountAndARunRepeatsThatManyPasses() throws Exception {
		// The repeat flag starts off and the stored count is 2.
		int id = program(0, 1, 0, 2, "Warm:1:0:0:1");
		final Item a = start(id);
		menu(a, "Repeat");
		assertEquals(View.VISIBLE, a.findViewById(R.id.repeatText).getVisibility());
		menu(a, "Repeat settings");
		Dialog d = a.reDialog.getDialog();
		assertEquals("2", text(d.getWindow().getDecorView(), R.id.repeatCountText));
		d.findViewById(R.id.repeatPlusBtn).performClick();
		assertEquals(3, db.getProgramRepeat(String.valueOf(id)));
		// Three presses from 3 give 2, 1, then 1 again, so the count does not go below 1.
		for (int i = 0; i < 3; i++) d.findViewById(R.id.repeatMinusBtn).performClick();
		assertEquals(1, db.getProgramRepeat(String.valueOf(id)));
		d.findViewById(R.id.repeatDInfiniteBox).performClick();
		assertEquals(-1, db.getProgramRepeat(String.valueOf(id)));
		// Unchecking infinite gives back 1 and plus makes it 2, so the run shows 0/2 and Warm's
		// sound plays twice.
		d.findViewById(R.id.repeatDInfiniteBox).performClick();
		d.findViewById(R.id.repeatPlusBtn).performClick();
		d.dismiss();

		play(a);
		assertEquals("0/2", text(a.getWindow().getDecorView(), R.id.repeatText));
		waitForStop(a);
		assertEquals(2, played.size());

		// The count is changed in the database between runs and the next play picks it up; a
		// negative count is shown as infinity and keeps running past the 4 more clips waited for.
		db.updateProgramRepeat(String.valueOf(id), -2);
		play(a);
		waitFor(() -> played.size() == 6);
		assertTrue(text(a.getWindow().getDecorView(), R.id.repeatText).endsWith("/\u221E"));
		assertFalse(a.getString(R.string.text_stopped).equals(time(a)));
	}

	@Test
	public void soundAndVibrationTogglesSwitchThemAndTheirIcons() throws Exception {
		// The program starts with sound and vibration off; the two menu cells switch both on.
		final Item a = start(program(0, 0, 0, 0, "Warm:1:0:1:1"));
		menu(a, "Sounds");
		menu(a, "Vibrate");
		a.findViewById(R.id.item_list).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// find returns the caption, whose parent is the cell holding the icon.
		View sounds = (View) find(popup.getContentView(), a.getString(R.string.text_sounds)).getParent();
		assertEquals(R.drawable.button_volume_active, resId((ImageView) sounds.findViewById(R.id.custom_menu_item_icon)));
		View vibrate = (View) find(popup.getContentView(), a.getString(R.string.text_vibrate)).getParent();
		assertEquals(R.drawable.button_vibrate_active, resId((ImageView) vibrate.findViewById(R.id.custom_menu_item_icon)));
		popup.dismiss();
		play(a);
		waitForStop(a);
		assertEquals(Arrays.asList(sound(R.raw.voice1)), played);
		assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void descriptionAndSettingsOpenFromTheMenu() {
		Item a = start(program(0, 0, 0, 0, "Warm:90:0:0:0"));
		menu(a, "Description");
		View root = a.inDialog.getDialog().getWindow().getDecorView();
		assertEquals("Gym", text(root, R.id.projectNameText));
		assertEquals("1 timer\nTotal time:00:01:30", text(root, R.id.projectTimeText));
		a.inDialog.getDialog().dismiss();
		menu(a, "Settings");
		assertEquals(Settings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backLeavesWhenStoppedButNeedsASecondPressDuringARun() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		Item a = start(program(0, 0, 0, 0, "Warm:90:0:0:0"));
		play(a);
		// During a run the first back press only warns; the second finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(a.isFinishing());
		assertEquals(a.getString(R.string.text_back_again), ShadowToast.getTextOfLatestToast());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(a.isFinishing());

		controller.pause().stop().destroy();
		Item stopped = start(program(0, 0, 0, 0, "Warm:90:0:0:0"));
		stopped.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(stopped.isFinishing());
	}

	@Test
	public void recreationKeepsTheRunRemainingTimeAndRepeatCount() throws Exception {
		// The repeat flag is on with a count of 3.
		play(start(program(0, 0, 1, 3, "Warm:5:0:0:0")));
		controller.recreate();
		final Item a = controller.get();
		waitFor(() -> !"00:00:05".equals(time(a)));
		// The countdown carries on across recreation, from 5 to 4 rather than back to 5.
		assertEquals("00:00:04", time(a));
		assertEquals("0/3", text(a.getWindow().getDecorView(), R.id.repeatText));
		// Skipping the only timer starts the next pass, so the counter becomes 1/3 and the 5 s
		// timer begins again.
		a.findViewById(R.id.item_skip).performClick();
		confirm();
		waitFor(() -> "00:00:04".equals(time(a)));
		// Pauses the run; recreating while paused keeps the time, the counter and the play icon.
		play(a);
		controller.recreate();
		final Item paused = controller.get();
		assertEquals("00:00:04", time(paused));
		assertEquals("1/3", text(paused.getWindow().getDecorView(), R.id.repeatText));
		assertEquals(R.drawable.button_play, resId((ImageButton) paused.findViewById(R.id.item_play)));
		play(paused);
		waitFor(() -> "00:00:03".equals(time(paused)));
		controller.recreate();
		final Item running = controller.get();
		assertEquals(R.drawable.button_pause, resId((ImageButton) running.findViewById(R.id.item_play)));
		waitFor(() -> "00:00:01".equals(time(running)));
	}

	@Test
	public void focusLossPausesARunUnlessKeepAliveIsOn() {
		Item a = start(program(0, 0, 0, 0, "Warm:90:0:0:0"));
		play(a);
		a.onWindowFocusChanged(false);
		assertEquals(R.drawable.button_play, resId((ImageButton) a.findViewById(R.id.item_play)));

		controller.pause().stop().destroy();
		app.getSharedPreferences("TIMERUNNERSETT", Context.MODE_PRIVATE).edit().putBoolean("keepalive", true).commit();
		Item alive = start(program(0, 0, 0, 0, "Warm:90:0:0:0"));
		play(alive);
		alive.onWindowFocusChanged(false);
		assertEquals(R.drawable.button_pause, resId((ImageButton) alive.findViewById(R.id.item_play)));
		// After pause and resume twice, the latest wake lock must still be held; destroying the
		// activity releases it.
		controller.pause().resume().pause().resume();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		controller.pause().stop().destroy();
		// Already destroyed, so tearDown skips it.
		controller = null;
		assertFalse(lock.isHeld());
	}

	@Test
	public void ringingPausesARunOnlyWithPauseIfRinging() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Item a = start(program(0, 0, 0, 0, "Warm:90:0:0:0"));
		play(a);
		// With default settings, a ringing call pauses the run.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(R.drawable.button_play, resId((ImageButton) a.findViewById(R.id.item_play)));

		controller.pause().stop().destroy();
		// Back to idle so the next activity starts with no call.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		app.getSharedPreferences("TIMERUNNERSETT", Context.MODE_PRIVATE).edit().putBoolean("pauseifringing", false).commit();
		Item ignoring = start(program(0, 0, 0, 0, "Warm:90:0:0:0"));
		play(ignoring);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(R.drawable.button_pause, resId((ImageButton) ignoring.findViewById(R.id.item_play)));
	}

	@Test
	public void signalsWaitWhileThePhoneIsNotIdle() throws Exception {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		final Item a = start(program(1, 1, 0, 0, "Warm:1:0:1:1"));
		// An active call during the whole run keeps both the sound and the vibration from firing.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		play(a);
		waitForStop(a);
		assertTrue(played.isEmpty());
		assertNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void atZeroVolumeOnlyVibrateInSilentModeVibrates() throws Exception {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		Item a = start(program(1, 0, 0, 0, "Warm:1:0:1:0"));
		play(a);
		waitForStop(a);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());

		controller.pause().stop().destroy();
		app.getSharedPreferences("TIMERUNNERSETT", Context.MODE_PRIVATE).edit().putBoolean("vibratesilent", true).commit();
		Item silent = start(program(1, 0, 0, 0, "Warm:1:0:1:0"));
		play(silent);
		waitForStop(silent);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
	}
}
