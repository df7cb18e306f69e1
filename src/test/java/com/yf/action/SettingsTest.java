/*
 * Drives the app's settings screens under Robolectric and checks three things: what they write to
 * the "addata" preferences, which activity they launch next, and what they show. Each test builds
 * its activities itself with open and acts through the Ui helper: list rows, dialog buttons,
 * single-choice items and typed passwords. It then reads the results back from addata, toasts or
 * the started-activity queue. Ui.started takes the next launch off that queue, so consecutive
 * checks see launches in order, and null means nothing new was launched. tearDown calls
 * device.clean after every test.
 */
package com.yf.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The settings: loader's tap, mainmenu's rows, the play settings, the lock settings, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Only the password-change test calls dir on it, but tearDown cleans it after every test.
	 */
	private final Device device = new Device();
	private Application app;
	private SharedPreferences addata;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Same file name as the app uses, with mode 0 (MODE_PRIVATE). Values committed here are
		// what the screens load, and what they store is read back by stored().
		addata = app.getSharedPreferences("addata", 0);
	}

	@After
	public void tearDown() throws IOException {
		device.clean();
	}

	/**
	 * setup() runs create, start and resume and makes the screen visible, so its click listeners
	 * exist before the test taps. intent is null for screens that need no extras.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Row pre-selected in the newest single-choice dialog, which reflects the stored value the
	 * screen loaded before showing it.
	 */
	private static int checked() {
		return Ui.latest().getListView().getCheckedItemPosition();
	}

	/**
	 * Null when the key was never written, so a screen that stores nothing fails the comparison
	 * with a string.
	 */
	private String stored(String key) {
		return addata.getString(key, null);
	}

	private static String shown(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void loadersTapOpensTheSettingsThroughThePasswordWhenProtected() {
		loader start = open(loader.class, null);
		start.findViewById(R.id.view1).performClick();
		// With no protection stored, the tap leads straight to the confirmation dialog, and its
		// positive button launches mainmenu.
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(mainmenu.class.getName(), Ui.started());

		// Protection on ("1") with password "1234" makes the same tap ask for the password first.
		addata.edit().putString("baohu", "1").putString("password", "1234").commit();
		start.findViewById(R.id.view1).performClick();
		Ui.enter("9999");
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		assertNull(Ui.started());
		start.findViewById(R.id.view1).performClick();
		Ui.enter("");
		// An empty entry is refused like a wrong one, so the toast count reaches two and still
		// nothing is launched.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(Ui.started());
		start.findViewById(R.id.view1).performClick();
		Ui.enter("1234");
		// The right password leads on to the same confirmation as the unprotected path, and only
		// its positive button launches mainmenu.
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(mainmenu.class.getName(), Ui.started());
	}

	@Test
	public void mainmenuStoresTheStorageAndCopyModesShowingTheStoredOnes() {
		mainmenu menu = open(mainmenu.class, null);
		// Row 2 is the storage mode. With nothing stored it pre-selects 0, and after choosing 2
		// the reopened dialog pre-selects the stored "2".
		Ui.row(menu, R.id.ListView00, 2);
		assertEquals(0, checked());
		Ui.choose(2);
		assertEquals("2", stored("Access"));
		Ui.row(menu, R.id.ListView00, 2);
		assertEquals(2, checked());

		// Row 3 is the copy mode, whose unset default is row 1, so choosing 0 shows up as a change
		// in both addata and the reopened dialog.
		Ui.row(menu, R.id.ListView00, 3);
		assertEquals(1, checked());
		Ui.choose(0);
		assertEquals("0", stored("copy"));
		Ui.row(menu, R.id.ListView00, 3);
		assertEquals(0, checked());
	}

	@Test
	public void resetConfirmsAsksForThePasswordWhenProtectedAndWritesTheDefaults() {
		// Non-default values plus protection, so the reset must pass the password and the defaults
		// differ from what was there.
		addata.edit().putString("AutoPlay_Mode", "2").putString("jiange", "3").putString("baohu", "1")
				.putString("password", "4321").commit();
		mainmenu menu = open(mainmenu.class, null);
		Ui.row(menu, R.id.ListView00, 5);
		// The confirmation's positive button opens the password dialog, which is kept as asked.
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		AlertDialog asked = Ui.latest();
		Ui.enter("");
		// An empty password opens a new password dialog rather than leaving the old one, so each
		// following enter types into a fresh dialog.
		assertNotSame(asked, Ui.latest());
		Ui.enter("1111");
		// A wrong password leaves everything as it was, shown by AutoPlay_Mode still being "2".
		assertEquals("2", stored("AutoPlay_Mode"));
		Ui.enter("4321");
		// The reset rewrites the whole file: these sixteen keys become "0", AutoPlay_Mode becomes
		// "6" and password becomes "1111". Comparing against getAll means no other key may remain.
		Map<String, String> defaults = new HashMap<>();
		for (String key : new String[] { "Access", "copy", "lang", "subtitleonoff", "subtitlecolor", "fenpin", "wufeng",
				"daily", "taibiao", "TimeDisplay", "TimePos", "baohu", "jiami", "Timing", "TimingPlay", "jiange" }) {
			defaults.put(key, "0");
		}
		defaults.put("AutoPlay_Mode", "6");
		defaults.put("password", "1111");
		assertEquals(defaults, addata.getAll());

		// The reset stored baohu "0", so this second reset needs only the confirmation and no
		// password, and it turns "3" back into "6".
		addata.edit().putString("AutoPlay_Mode", "3").commit();
		Ui.row(menu, R.id.ListView00, 5);
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("6", stored("AutoPlay_Mode"));
	}

	@Test
	public void mainmenusBackRowAndBackKeyReturnToLoader() {
		mainmenu menu = open(mainmenu.class, null);
		// Row 6 both launches loader and finishes mainmenu.
		Ui.row(menu, R.id.ListView00, 6);
		assertEquals(loader.class.getName(), Ui.started());
		assertTrue(menu.isFinishing());

		// The back key also launches loader but then kills the process; ShadowProcess only records
		// the kill for this pid instead of ending the test run.
		open(mainmenu.class, null).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(loader.class.getName(), Ui.started());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void playSettingsStoreWhatThePlayerReads() {
		Ui.row(open(mainmenu.class, null), R.id.ListView00, 0);
		assertEquals(setlist.class.getName(), Ui.started());
		setlist settings = open(setlist.class, null);
		// The first five rows map in order to these keys. Each dialog pre-selects the default at
		// the same index, and item 1 stores "1". For example, row 3 opens TimeDisplay,
		// pre-selected at 2 while unset.
		String[] keys = { "AutoPlay_Mode", "jiange", "subtitlecolor", "TimeDisplay", "TimePos" };
		int[] defaults = { 6, 0, 0, 2, 0 };
		for (int i = 0; i < keys.length; i++) {
			Ui.row(settings, R.id.ListView01, i);
			assertEquals(keys[i], defaults[i], checked());
			Ui.choose(1);
			assertEquals(keys[i], "1", stored(keys[i]));
		}
		// Mode 3 is read by surfaceview when it is created, and it sizes the video surface from
		// that mode.
		Ui.row(settings, R.id.ListView01, 0);
		Ui.choose(3);
		surfaceview player = open(surfaceview.class, null);
		// Robolectric's screen is 320x470, upright: mode 3 gives the video the upper half.
		assertEquals(235, player.findViewById(R.id.videoSurfaceView1).getLayoutParams().height);

		// Rows 5 and 6 only launch other screens, while row 7 finishes setlist itself.
		Ui.row(settings, R.id.ListView01, 5);
		assertEquals(FTPMainActivity.class.getName(), Ui.started());
		Ui.row(settings, R.id.ListView01, 6);
		assertEquals(about.class.getName(), Ui.started());
		// Robolectric does not follow launches, so about is built separately to check its texts.
		about shown = open(about.class, null);
		assertTrue(shown(shown, R.id.textView1).startsWith("此应用支持分屏播放"));
		assertEquals("开发者：张三", shown(shown, R.id.textView2));
		Ui.row(settings, R.id.ListView01, 7);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void lockSettingsTurnProtectionOnAndOffAndStoreTheDecryptMode() {
		Ui.row(open(mainmenu.class, null), R.id.ListView00, 4);
		assertEquals(setlist2.class.getName(), Ui.started());
		setlist2 lock = open(setlist2.class, null);
		// Row 0 toggles protection. Turning it on stores baohu "1" together with the default
		// password "1111".
		Ui.row(lock, R.id.ListView02, 0);
		assertEquals(0, checked());
		Ui.choose(1);
		assertEquals("1 1111", stored("baohu") + " " + stored("password"));

		Ui.row(lock, R.id.ListView02, 0);
		assertEquals(1, checked());
		Ui.choose(0);
		// Turning protection off asks for the password: a wrong one keeps baohu "1", and the
		// stored "1111" clears it to "0".
		Ui.enter("2222");
		assertEquals("1", stored("baohu"));
		Ui.enter("1111");
		assertEquals("0", stored("baohu"));

		Ui.row(lock, R.id.ListView02, 2);
		Ui.choose(1);
		assertEquals("1", stored("jiami"));
	}

	@Test
	public void passwordChangeTakesTheOldThenTheNewFourDigitPassword() throws IOException {
		// Called with the directory that password.txt is later read from, since the new password
		// is expected both there and in addata.
		device.dir("/storage/usbhost1");
		Ui.row(open(setlist2.class, null), R.id.ListView02, 1);
		Intent next = Ui.next();
		assertEquals(password.class.getName(), Ui.name(next));
		// Held as a controller rather than the activity, so the screen can be paused after it
		// finishes.
		ActivityController<password> oldScreen = Robolectric.buildActivity(password.class, next).setup();
		password old = oldScreen.get();
		assertEquals(app.getString(R.string.oldpassword), shown(old, R.id.textView1));
		// The old password must match. Nothing is stored yet, so "111" shows the error text and
		// the default "1111" finishes the screen.
		type(old, "111");
		assertEquals(app.getString(R.string.cuowu), shown(old, R.id.textView1));
		type(old, "1111");
		assertTrue(old.isFinishing());
		oldScreen.pause();

		Intent started = Ui.next();
		// The second screen is the same activity, and the "newpassword" extra makes it take a new
		// password instead of checking the old one.
		assertEquals("newpassword", started.getStringExtra("extra"));
		password fresh = open(password.class, started);
		// The new password must be four digits: "12345" is refused with the error text, while
		// "4321" is shown as changed and written to both addata and the file.
		type(fresh, "12345");
		assertEquals(app.getString(R.string.cuowu), shown(fresh, R.id.textView1));
		type(fresh, "4321");
		assertEquals(app.getString(R.string.xiugai), shown(fresh, R.id.textView1));
		assertEquals("4321", stored("password"));
		assertEquals("4321", new String(Files.readAllBytes(Paths.get("/storage/usbhost1/password.txt")), StandardCharsets.UTF_8));
	}

	/**
	 * The screen checks the field's text only when the button is clicked, so the text must be set
	 * first.
	 */
	private static void type(password screen, String text) {
		((EditText) screen.findViewById(R.id.myEditText1)).setText(text);
		screen.findViewById(R.id.button1).performClick();
	}
}
