/*
 * Drives the FTP update from start to end under Robolectric. A FakeFtpServer on port 21 serves
 * update.txt and two media files to the user player, and each test fills in and submits
 * FTPMainActivity's login, then sets up the FTPActivity it starts. The tests then poll
 * FTP.ftpClient's reply code and run the main looper while they wait for files on /mnt/sdcard, for
 * the line stored under "update" in addata, or for toasts. Device makes /mnt/sdcard and removes
 * what the test and the app wrote there.
 */
package com.yf.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The FTP update, from FTPMainActivity's login, against an FTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FtpTest {
	private final Device device = new Device();
	private final FakeFtpServer server = new FakeFtpServer();
	/**
	 * This is kept as a field so that a test can change an entry's permissions while the server
	 * runs.
	 */
	private final UnixFakeFileSystem files = new UnixFakeFileSystem();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		device.dir("/mnt/sdcard");
		// Port 21 is the default FTP port, and FTP.openConnect passes only the host name to
		// connect, so the server must listen there.
		server.setServerControlPort(21);
		server.addUserAccount(new UserAccount("player", "secret", "/"));
		files.add(new DirectoryEntry("/"));
		files.add(new FileEntry("/update.txt", "v102\n"));
		files.add(new FileEntry("/a.mp4", "video"));
		files.add(new FileEntry("/b.jpg", "photo"));
		server.setFileSystem(files);
		server.start();
	}

	@After
	public void tearDown() throws Exception {
		// FTPActivity's threads would otherwise go on into the next test with the static client.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof HandlerThread && thread.getName().matches("ftpConnectThread|MyHandlerThread")) {
				((HandlerThread) thread).quit();
			}
		}
		server.stop();
		device.clean();
	}

	/** Types the login into FTPMainActivity, presses its button and starts what it opens. */
	private FTPActivity login(String password) {
		FTPMainActivity main = Robolectric.buildActivity(FTPMainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.txt_host_name)).setText("127.0.0.1");
		((EditText) main.findViewById(R.id.txt_user_name)).setText("player");
		((EditText) main.findViewById(R.id.txt_password)).setText(password);
		main.findViewById(R.id.button_login).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(FTPActivity.class.getName(), next.getComponent().getClassName());
		// Clearing the static client makes connected() wait for the client that the new FTP
		// constructor assigns, and not for the previous login's client, whose last reply may
		// already be 200.
		FTP.ftpClient = null;
		return Robolectric.buildActivity(FTPActivity.class, next).setup().get();
	}

	/** Waits for the login on FTPActivity's connect thread: TYPE I, its last command, answers 200. */
	private static void connected() {
		Device.until(() -> FTP.ftpClient != null && FTP.ftpClient.getReplyCode() == 200);
	}

	/** Lets the FTP threads work while the clock moves on, until done holds. */
	private static void runUntil(BooleanSupplier done) {
		Device.until(() -> {
			// Each poll moves the main-looper clock half a second, so that work the FTP threads
			// post with a delay gets to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return done.getAsBoolean();
		});
	}

	/** True once the file on the card holds all of text. */
	private static boolean has(String name, String text) {
		try {
			return new String(Files.readAllBytes(Paths.get("/mnt/sdcard", name)), StandardCharsets.UTF_8).equals(text);
		} catch (IOException e) {
			return false;
		}
	}

	private String stored() {
		return app.getSharedPreferences("addata", 0).getString("update", null);
	}

	@Test
	public void loginDownloadsTheMediaOnceForEachUpdateLine() {
		login("secret");
		connected();
		// With nothing stored, the first login downloads both media files and stores the line of
		// update.txt without its newline.
		runUntil(() -> has("a.mp4", "video") && has("b.jpg", "photo"));
		assertEquals("v102", stored());

		assertTrue(new File("/mnt/sdcard/a.mp4").delete());
		assertTrue(new File("/mnt/sdcard/update.txt").delete());
		// After a.mp4 and update.txt are deleted, a second login fetches update.txt again, but its
		// line equals the stored v102, so a.mp4 must still be missing after uptime passes 30 s.
		login("secret");
		connected();
		runUntil(() -> has("update.txt", "v102\n"));
		runUntil(() -> SystemClock.uptimeMillis() > 30000);
		assertFalse(new File("/mnt/sdcard/a.mp4").exists());
	}

	@Test
	public void aLineThatTheStoredOneMatchesOnlyAsAPatternCountsAsNew() {
		// Read as a regular expression, v1.2 matches v102 because the dot matches the 0; the test
		// expects the line to count as new anyway, so it is stored and the media arrive.
		app.getSharedPreferences("addata", 0).edit().putString("update", "v1.2").commit();
		login("secret");
		connected();
		runUntil(() -> "v102".equals(stored()) && has("b.jpg", "photo"));
	}

	@Test
	public void aDownloadThatFailsIsShownAsFailed() throws IOException {
		// A folder on the card where update.txt goes makes its download throw.
		device.dir("/mnt/sdcard/update.txt");
		login("secret");
		connected();
		runUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));

		// The server refuses one media file, while the others come.
		Files.delete(Paths.get("/mnt/sdcard/update.txt"));
		((FileEntry) files.getEntry("/a.mp4")).setPermissionsFromString("-wx-wx-wx");
		login("secret");
		connected();
		// Waits until three toasts have been shown in this test, the first round's included; the
		// latest must be the failure for the refused a.mp4, while b.jpg still arrives.
		runUntil(() -> ShadowToast.shownToastCount() == 3);
		assertTrue(has("b.jpg", "photo"));
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWrongPasswordClosesFTPActivity() {
		// With the wrong password the login is refused, and the test waits for FTPActivity to
		// finish by itself.
		FTPActivity ftp = login("wrong");
		Device.until(ftp::isFinishing);
	}
}
