/*
 * Tests the power on/off timer, whose entries are edited in a dialog reached through mainmenu,
 * setlist1 and timelist. Each entry is stored in "dpfdata" under the fdmode, fdonh, fdonm, fdoffh
 * and fdoffm keys with its number appended. The timer turns these entries into a setpoweronoff
 * broadcast carrying the next on and off times. The code reads the real clock, so every time is
 * offset from minuteOfDay, and next builds the expected date, rolling to tomorrow once the minute
 * has passed. Entries are seeded directly with slot or through the dialog with set, and sent reads
 * back the last broadcast.
 */
package com.yf.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The power on/off timer: timelist, MyDialogActivity and the next on/off broadcast. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	/**
	 * Action of the broadcast carrying the timeon and timeoff int arrays. sent matches on it among
	 * every broadcast the app sent.
	 */
	private static final String SET_POWER = "android.56iq.intent.action.setpoweronoff";
	private Application app;
	private SharedPreferences dpfdata;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		dpfdata = app.getSharedPreferences("dpfdata", 0);
		// Static, so without this reset a value left by an earlier test could satisfy the td_item
		// check in entry for the wrong row.
		timelist.td_item = 0;
	}

	/** The code reads the real clock, so the tests set their times relative to it. */
	private static int minuteOfDay() {
		Calendar now = Calendar.getInstance();
		// Minutes since midnight, 0 to 1439; for example 14:05 gives 845.
		return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
	}

	/** What the broadcast says for a time of day: today while it is still to come, else the next day. */
	private static String next(int minute) {
		Calendar day = Calendar.getInstance();
		// A minute equal to now already counts as past: at 845, next(845) names tomorrow while
		// next(846) names today.
		if (minute <= minuteOfDay()) {
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Calendar counts months from 0, hence the +1. The five fields are laid out like the
		// broadcast arrays, so both compare as Arrays.toString text.
		return Arrays.toString(new int[] { day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), minute / 60, minute % 60 });
	}

	private void slot(int entry, int mode, int on, int off) {
		// Writes an entry the way the dialog stores it, mode 1 for enabled and 0 for off. For
		// example, on = 845 is stored as fdonh "14" and fdonm "5".
		dpfdata.edit().putString("fdmode" + entry, String.valueOf(mode))
				.putString("fdonh" + entry, String.valueOf(on / 60)).putString("fdonm" + entry, String.valueOf(on % 60))
				.putString("fdoffh" + entry, String.valueOf(off / 60)).putString("fdoffm" + entry, String.valueOf(off % 60)).commit();
	}

	/** The on and off times of the last power broadcast, or "none". */
	private String sent() {
		Intent last = null;
		// Keeps the last match, so earlier broadcasts in the same test don't count.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (SET_POWER.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last == null ? "none"
				: Arrays.toString(last.getIntArrayExtra("timeon")) + " " + Arrays.toString(last.getIntArrayExtra("timeoff"));
	}

	/** Opens timelist from mainmenu and setlist1, and chooses the entry's row. */
	private Dialog entry(int entry) {
		mainmenu menu = Robolectric.buildActivity(mainmenu.class).setup().get();
		// Each hop is checked with Ui.started and the next screen is then built by hand, because
		// Robolectric does not launch started activities.
		Ui.row(menu, R.id.ListView00, 1);
		assertEquals(setlist1.class.getName(), Ui.started());
		setlist1 timer = Robolectric.buildActivity(setlist1.class).setup().get();
		Ui.row(timer, R.id.ListView02, 0);
		assertEquals(timelist.class.getName(), Ui.started());
		timelist list = Robolectric.buildActivity(timelist.class).setup().get();
		// Rows count from 0 while entries count from 1.
		Ui.row(list, R.id.ListViewT01, entry - 1);
		// The dialog appears via the main looper, so the looper is drained before td_item and the
		// latest dialog are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(entry, timelist.td_item);
		return ShadowDialog.getLatestDialog();
	}

	/** Sets the entry's times in the dialog, checks its box and presses OK. */
	private void set(int entry, int on, int off) {
		Dialog dialog = entry(entry);
		// The box starts unchecked for a fresh entry, so one click enables it and OK stores mode
		// "1".
		dialog.findViewById(R.id.checkBox1).performClick();
		TimePicker onPicker = dialog.findViewById(R.id.timePicker1);
		TimePicker offPicker = dialog.findViewById(R.id.timePicker2);
		onPicker.setHour(on / 60);
		onPicker.setMinute(on % 60);
		offPicker.setHour(off / 60);
		offPicker.setMinute(off % 60);
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void anEntrySetInTheDialogIsStoredAndBroadcastAsTheNextOnAndOff() {
		// On is an hour ahead and off 23 hours ahead, i.e. an hour behind, so on falls today and
		// off tomorrow. At 845 these are 905 and 785.
		int on = (minuteOfDay() + 60) % 1440;
		int off = (minuteOfDay() + 1380) % 1440;
		set(1, on, off);
		assertEquals("1 " + on / 60 + ":" + on % 60 + " " + off / 60 + ":" + off % 60,
				dpfdata.getString("fdmode1", null) + " " + dpfdata.getString("fdonh1", null) + ":" + dpfdata.getString("fdonm1", null)
						+ " " + dpfdata.getString("fdoffh1", null) + ":" + dpfdata.getString("fdoffm1", null));
		assertEquals(next(on) + " " + next(off), sent());
	}

	@Test
	public void eachDisabledSlotIsSkipped() {
		// Slot 2 is disabled after it had times that come before slot 3's, and slot 1 is off too.
		int now = minuteOfDay();
		// The noon split keeps both times inside the day without wrapping. Before noon both are
		// ahead of now, by 100 and 200 minutes; from noon on both are behind, so at 845 two is 745
		// and three is 645.
		int two = now < 720 ? now + 100 : now - 100;
		int three = now < 720 ? now + 200 : now - 200;
		slot(1, 0, 0, 0);
		slot(2, 0, two, two);
		set(3, three, three);
		// Only slot 3 is enabled, so its one time is both the next on and the next off.
		assertEquals(next(three) + " " + next(three), sent());
	}

	@Test
	public void withNoSlotLeftTodayTheNextIsTomorrowsEarliest() throws InterruptedException {
		// Waits until at least 00:02, so late is at least 1 and early is below it. At 845, late is
		// 844 and early 422, both already past today.
		while (minuteOfDay() < 2) {
			Thread.sleep(1000);
		}
		int late = minuteOfDay() - 1;
		int early = late / 2;
		slot(1, 0, 0, 0);
		slot(2, 1, early, early);
		set(3, late, late);
		// Both enabled entries have passed, so the broadcast takes tomorrow's earliest, slot 2's
		// early, rather than slot 3's late.
		assertEquals(next(early) + " " + next(early), sent());
	}

	@Test
	public void theBoxEnablesThePickersAndEntriesFourToNineAreLabelledStartAndEnd() {
		Dialog power = entry(1);
		// Entry 1 labels the first picker with onoff_1, while entries four to nine use start and
		// end labels, checked here on entry 5.
		assertEquals(app.getString(R.string.onoff_1), ((TextView) power.findViewById(R.id.DL1)).getText().toString());
		Dialog play = entry(5);
		assertEquals(app.getString(R.string.kaishi), ((TextView) play.findViewById(R.id.DL1)).getText().toString());
		assertEquals(app.getString(R.string.jieshu), ((TextView) play.findViewById(R.id.DL2)).getText().toString());
		// Entry 5 is fresh, so its pickers start disabled. Two clicks on the box enable and then
		// disable both, and OK then stores mode "0".
		assertFalse(play.findViewById(R.id.timePicker1).isEnabled());
		play.findViewById(R.id.checkBox1).performClick();
		assertTrue(play.findViewById(R.id.timePicker1).isEnabled() && play.findViewById(R.id.timePicker2).isEnabled());
		play.findViewById(R.id.checkBox1).performClick();
		assertFalse(play.findViewById(R.id.timePicker1).isEnabled() || play.findViewById(R.id.timePicker2).isEnabled());
		play.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals("0", dpfdata.getString("fdmode5", null));
	}

	@Test
	public void bootSendsTheStoredScheduleAndStartsLoader() {
		// Two hours ahead for on and 22 hours ahead (two behind) for off. At 845 these are 965 and
		// 725.
		int on = (minuteOfDay() + 120) % 1440;
		int off = (minuteOfDay() + 1320) % 1440;
		slot(1, 1, on, off);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast is handled on the main looper, so idling it lets the receiver send
		// the schedule and start loader before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(next(on) + " " + next(off), sent());
		assertEquals(loader.class.getName(), Ui.started());
	}
}
