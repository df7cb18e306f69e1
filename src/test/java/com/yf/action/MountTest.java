/*
 * Tests what happens when a stick is mounted or unmounted. Each test sends MEDIA_MOUNTED or
 * MEDIA_UNMOUNTED, carrying the stick's file: URI, to the receiver that the manifest declares. It
 * then checks the usbpath stored in addata and the activity that was started, and builds that
 * activity and drives it. Before each test Device writes a.mp4 and b.jpg under /storage/usbhost1,
 * and afterwards it removes all that was made. The main looper is moved on by whole seconds so
 * that delayed steps of autocopy, autopassword and loader run.
 */
package com.yf.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A stick is mounted or unmounted: MountReceiver, then the copy and the password checks. */
@RunWith(RobolectricTestRunner.class)
public class MountTest {
	private static final String STICK = "/storage/usbhost1";
	private final Device device = new Device();
	private Application app;
	private SharedPreferences addata;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		addata = app.getSharedPreferences("addata", 0);
		device.file(STICK + "/a.mp4", "video");
		device.file(STICK + "/b.jpg", "photo");
	}

	@After
	public void tearDown() throws IOException {
		device.clean();
	}

	/**
	 * Sends the broadcast as the system does, with the stick's file: URI, and returns the activity
	 * it started, if any. Robolectric registers manifest receivers by their actions alone, which no
	 * intent with data matches, so this host part delivers it, as the system would, to the
	 * receivers that the package manager resolves from the manifest.
	 */
	private Intent send(String action) throws ReflectiveOperationException {
		Intent intent = new Intent(action, Uri.fromFile(new File(STICK)));
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		// Exactly one receiver from the manifest must match the mount intents, so a second
		// registration would fail here.
		assertEquals(1, receivers.size());
		// Each receiver is created by its class name through the no-argument constructor, as the
		// system does, and onReceive runs on the test thread.
		for (ResolveInfo receiver : receivers) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance())
					.onReceive(app, intent);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return Ui.next();
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void mountWithCopyOnCopiesTheStickThenOpensLoader() throws Exception {
		// Makes the card folder that the copy writes into; Device removes it afterwards along with
		// the copied files.
		device.dir("/mnt/sdcard");
		Intent copy = send(Intent.ACTION_MEDIA_MOUNTED);
		assertEquals(STICK, addata.getString("usbpath", null));
		assertEquals(autocopy.class.getName(), Ui.name(copy));

		TextView text = Robolectric.buildActivity(autocopy.class, copy).setup().get().findViewById(R.id.copy1);
		// Moves the clock two seconds, then polls while running the looper until the status text
		// begins with the chengong string.
		idleFor(2);
		Device.until(() -> text.getText().toString().startsWith(app.getString(R.string.chengong)));
		assertTrue(new File("/mnt/sdcard/yfaction_media/a.mp4").isFile());
		assertTrue(new File("/mnt/sdcard/yfaction_media/b.jpg").isFile());
		// Five more seconds of looper time must pass before loader is expected to have been
		// started.
		idleFor(5);
		assertEquals(loader.class.getName(), Ui.started());
	}

	@Test
	public void passwordRefusesAWrongNumberAndGoesOnToTheCopyAfterTheRightOne() throws Exception {
		// baohu 1 with jiami 0 makes MountReceiver pick password; copy is unset, so its default of
		// 1 makes the check go on to autocopy.
		addata.edit().putString("baohu", "1").putString("jiami", "0").putString("password", "1234").commit();
		Intent check = send(Intent.ACTION_MEDIA_MOUNTED);
		assertEquals(password.class.getName(), Ui.name(check));
		assertEquals("autocopy", check.getStringExtra("extra"));

		password screen = Robolectric.buildActivity(password.class, check).setup().get();
		EditText entry = screen.findViewById(R.id.myEditText1);
		entry.setText("4321");
		screen.findViewById(R.id.button1).performClick();
		// A wrong number leaves the screen open with the cuowu text and starts nothing.
		assertEquals(app.getString(R.string.cuowu), ((TextView) screen.findViewById(R.id.textView1)).getText().toString());
		assertNull(Ui.next());

		entry.setText("1234");
		screen.findViewById(R.id.button1).performClick();
		Intent copy = Ui.next();
		assertEquals(autocopy.class.getName(), Ui.name(copy));
		// After the right number, autocopy receives the stick path that the receiver passed along
		// with the check.
		assertEquals(STICK, copy.getStringExtra("extra"));
	}

	@Test
	public void autopasswordGoesOnOnlyWithAMatchingPasswordFile() throws Exception {
		// jiami 1 makes the receiver pick autopassword, and a password.txt on the stick that holds
		// the stored password must lead on to autocopy within three seconds.
		addata.edit().putString("baohu", "1").putString("jiami", "1").putString("password", "1234").commit();
		device.file(STICK + "/password.txt", "1234");
		Intent check = send(Intent.ACTION_MEDIA_MOUNTED);
		assertEquals(autopassword.class.getName(), Ui.name(check));
		Robolectric.buildActivity(autopassword.class, check).setup();
		idleFor(3);
		assertEquals(autocopy.class.getName(), Ui.started());

		// The same intent is used for each round, and password.txt is rewritten before the
		// activity is built again.
		device.file(STICK + "/password.txt", "5678");
		ActivityController<autopassword> screen = Robolectric.buildActivity(autopassword.class, check).setup();
		autopassword refused = screen.get();
		assertEquals(app.getString(R.string.shibai), ((TextView) refused.findViewById(R.id.copy1)).getText().toString());
		idleFor(6);
		assertTrue(refused.isFinishing());
		// The refused screen is paused before the next started activity is read, so the check sees
		// that it started none after finishing.
		screen.pause();
		assertNull(Ui.next());

		// An empty password.txt must show the shibai text as well.
		device.file(STICK + "/password.txt", "");
		autopassword empty = Robolectric.buildActivity(autopassword.class, check).setup().get();
		assertEquals(app.getString(R.string.shibai), ((TextView) empty.findViewById(R.id.copy1)).getText().toString());
	}

	@Test
	public void aCopyThatFailsSaysSoThenOpensLoader() throws Exception {
		// 叠加拷贝 keeps what the card holds: here a folder where the stick's a.mp4 goes.
		addata.edit().putString("copy", "2").commit();
		// The folder blocks the copy of a.mp4, while b.jpg must still be copied.
		device.dir("/mnt/sdcard/yfaction_media/a.mp4");
		Intent copy = send(Intent.ACTION_MEDIA_MOUNTED);
		TextView text = Robolectric.buildActivity(autocopy.class, copy).setup().get().findViewById(R.id.copy1);
		idleFor(2);
		String failed = app.getString(R.string.gengshi);
		Device.until(() -> text.getText().toString().equals(failed));
		assertTrue(new File("/mnt/sdcard/yfaction_media/b.jpg").isFile());
		// One more second must leave the failure text on screen, and after four more seconds
		// loader must have been started.
		idleFor(1);
		assertEquals(failed, text.getText().toString());
		idleFor(4);
		assertEquals(loader.class.getName(), Ui.started());
	}

	@Test
	public void afterAnUnmountLoaderFindsNothingToPlay() throws Exception {
		// Access 1 makes loader read usbpath, and copy 0 with baohu unset makes the receiver start
		// nothing.
		addata.edit().putString("Access", "1").putString("copy", "0").commit();
		assertNull(send(Intent.ACTION_MEDIA_MOUNTED));
		assertTrue(Robolectric.buildActivity(loader.class).setup().get().play_flag);

		send(Intent.ACTION_MEDIA_UNMOUNTED);
		// The unmount stores the string null; it does not remove the key.
		assertEquals("null", addata.getString("usbpath", null));
		loader empty = Robolectric.buildActivity(loader.class).setup().get();
		assertFalse(empty.play_flag);
		idleFor(5);
		assertEquals(app.getString(R.string.nofile), ((TextView) empty.findViewById(R.id.textView1)).getText().toString());
	}
}
