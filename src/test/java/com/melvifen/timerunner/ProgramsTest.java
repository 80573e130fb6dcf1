/*
 * Drives the program list screen under Robolectric against a Database seeded with two programs:
 * Morning, with timers of 60 s and 30 s, and Evening, with none. The tests check listing, sorting,
 * the create, edit and delete dialogs, the description, opening a program, the menu and quitting.
 * The static helpers row, find, clickMenu, confirm and longPress are also used by ItemTest.
 */
package com.melvifen.timerunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ProgramsTest {

	private Database db;
	private long morning;

	@Before
	public void setUp() {
		db = new Database(RuntimeEnvironment.getApplication());
		morning = db.insertProgram("Morning", "", 0, 0, 0, "Stretch first", -1);
		// The fifth argument is the timer's place, Warm 0 and Run 1, so Morning totals 90 s, shown
		// as 00:01:30.
		db.insertItem("Warm", String.valueOf(morning), "60", "0", "0", "0", "0");
		db.insertItem("Run", String.valueOf(morning), "30", "0", "1", "0", "0");
		db.insertProgram("Evening", "", 0, 0, 0, "", -1);
	}

	static Programs start() {
		return Robolectric.buildActivity(Programs.class).setup().get();
	}

	static ListView list(Programs a) {
		return (ListView) a.findViewById(R.id.programList);
	}

	/** The text of a list row, as the screen's adapter builds it. */
	static String row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, so this works even for rows not
		// laid out on screen; the row's first child holds its text.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Holds a finger on a row past the long-press time, lifts it, and returns the program's small dialog. */
	static Dialog longPress(Programs a, int position) {
		ListView l = list(a);
		View child = l.getChildAt(position);
		// A point 5 px inside the row's left edge, halfway down its height.
		float x = child.getLeft() + 5, y = child.getTop() + child.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the looper clock by twice the long-press timeout lets the pending long-press
		// run before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
		l.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Finds the custom menu's cell with the given caption and taps it. */
	static void clickMenu(String caption) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails at once if no menu is open; a caption that is not found makes find return null.
		assertTrue(popup.isShowing());
		((View) find(popup.getContentView(), caption).getParent()).performClick();
	}

	static View find(View v, String text) {
		// Depth-first in child order, matching the whole text exactly; the first match wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	static AlertDialog confirm() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs work the positive button posted, so its effect is visible when confirm returns.
		shadowOf(Looper.getMainLooper()).idle();
		return alert;
	}

	@Test
	public void startListsProgramsByNameWithTotalTime() {
		Programs a = start();
		assertEquals(2, list(a).getAdapter().getCount());
		// Programs list by name ascending by default, so Evening comes before Morning.
		assertEquals("Evening\n00:00:00", row(list(a), 0));
		assertEquals("Morning\n00:01:30", row(list(a), 1));
	}

	@Test
	public void sortButtonFlipsTheOrder() {
		Programs a = start();
		// Each press flips the order.
		a.findViewById(R.id.program_sort).performClick();
		assertEquals("Morning\n00:01:30", row(list(a), 0));
		a.findViewById(R.id.program_sort).performClick();
		assertEquals("Evening\n00:00:00", row(list(a), 0));
	}

	@Test
	public void createDialogSavesTheProgramAndListsIt() {
		Programs a = start();
		a.findViewById(R.id.program_createnew).performClick();
		Dialog d = a.crDialog.getDialog();
		((EditText) d.findViewById(R.id.programName)).setText("Aerobic");
		((CheckBox) d.findViewById(R.id.programVibration)).setChecked(true);
		d.findViewById(R.id.editProgOkBtn).performClick();
		assertFalse(d.isShowing());
		assertEquals("Aerobic\n00:00:00", row(list(a), 0));
		assertEquals(1, db.getAllPrograms(0).get(0).vibration);
	}

	@Test
	public void createDialogWithEmptyNameAlertsAndStaysUntilClosed() {
		Programs a = start();
		a.findViewById(R.id.program_createnew).performClick();
		Dialog d = a.crDialog.getDialog();
		d.findViewById(R.id.editProgOkBtn).performClick();
		assertEquals(a.getString(R.string.text_program_name),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(d.isShowing());
		d.findViewById(R.id.editProgCloseBtn).performClick();
		assertFalse(d.isShowing());
		// Closing leaves only the two seeded programs.
		assertEquals(2, db.getAllPrograms(0).size());
	}

	@Test
	public void editFillsTheDialogAndSavesChanges() {
		Programs a = start();
		// Row 1 is Morning in the default order; choosing edit must open a dialog, not another
		// screen.
		longPress(a, 1).findViewById(R.id.editprogram_edit).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		Dialog d = a.epDialog.getDialog();
		assertEquals("Morning", text(d, R.id.programName));
		assertEquals("Stretch first", text(d, R.id.progInfo));
		((EditText) d.findViewById(R.id.programName)).setText("Dawn");
		((CheckBox) d.findViewById(R.id.programSounds)).setChecked(true);
		d.findViewById(R.id.editProgOkBtn).performClick();
		assertEquals("Dawn\n00:01:30", row(list(a), 0));
		assertEquals(1, db.getProgramById((int) morning).sound);
	}

	@Test
	public void deleteAfterConfirmRemovesTheProgramAndItsTimers() {
		Programs a = start();
		longPress(a, 1).findViewById(R.id.editprogram_delete).performClick();
		confirm();
		assertEquals(1, list(a).getAdapter().getCount());
		// Deleting a program also deletes its timers.
		assertEquals(0, db.getProgramItemCount(String.valueOf(morning)));
	}

	@Test
	public void descriptionShowsTimerCountTotalTimeAndText() {
		Programs a = start();
		longPress(a, 1).findViewById(R.id.editprogram_desc).performClick();
		Dialog d = a.inDialog.getDialog();
		assertEquals("Morning", text(d, R.id.projectNameText));
		// 60 + 30 s gives 00:01:30; Evening, in row 0, shows No timers.
		assertEquals("2 timers\nTotal time: 00:01:30", text(d, R.id.projectTimeText));
		assertEquals("Stretch first", text(d, R.id.projectInfoText));
		d.dismiss();
		longPress(a, 0).findViewById(R.id.editprogram_desc).performClick();
		assertEquals("No timers", text(a.inDialog.getDialog(), R.id.projectTimeText));
	}

	@Test
	public void tapOpensTheTimerScreenForThatProgram() {
		Programs a = start();
		// Tapping row 1 opens Morning, passing its id and name as extras.
		list(a).performItemClick(list(a).getChildAt(1), 1, 1);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(Item.class.getName(), started.getComponent().getClassName());
		assertEquals((int) morning, started.getIntExtra("PROG_ID", 0));
		assertEquals("Morning", started.getStringExtra("PROG_NAME"));
	}

	@Test
	public void menuOpensFromListButtonOrMenuKeyAndBackClosesIt() {
		Programs a = start();
		KeyEvent menuKey = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
		// The menu key opens the popup and a second press closes it.
		a.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		a.onKeyDown(KeyEvent.KEYCODE_MENU, menuKey);
		assertFalse(popup.isShowing());
		a.findViewById(R.id.item_list).performClick();
		// With the menu open, back only closes it and does not quit.
		a.onBackPressed();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.item_list).performClick();
		// Choosing Info opens that screen and hides the menu.
		clickMenu("Info");
		assertEquals(Info.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void backAsksToQuitAndOnlyYesCloses() {
		Programs a = start();
		// Back opens the quit dialog; No only closes it, and Yes finishes the activity.
		a.onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		quit.findViewById(R.id.quitNoBtn).performClick();
		assertFalse(quit.isShowing());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.quitYesBtn).performClick();
		assertTrue(a.isFinishing());
	}
}
