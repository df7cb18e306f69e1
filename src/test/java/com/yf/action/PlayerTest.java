/*
 * Tests the player activity surfaceview under Robolectric on a 1920x1080 landscape screen. Each
 * test writes media into /mnt/sdcard through Device, sets keys in addata such as AutoPlay_Mode,
 * builds the activity, and then calls the surface callbacks itself, since no real surface ever
 * comes. DrawnSurface replaces SurfaceView's holder, so the drawing threads get a Canvas backed by
 * a Bitmap and every posted frame is kept. ShadowMediaPlayer records each MediaPlayer that is made
 * and fakes one-second videos. Static flags of MySurfaceView, ImageSurfaceView and
 * VideoSurfaceView are reset around each test because they outlive any one activity.
 */
package com.yf.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player: surfaceview's split by AutoPlay_Mode, the video playlist, the slideshow, the subtitle and clock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = PlayerTest.DrawnSurface.class)
public class PlayerTest {
	private static final String CARD = "/mnt/sdcard/";
	private final Device device = new Device();
	private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
	private Application app;
	private SharedPreferences addata;

	/**
	 * The test's host part: Robolectric's SurfaceView holder gives no Canvas, so this one gives a
	 * Canvas on a Bitmap and keeps each posted frame. While gone it gives null, as a holder does
	 * whose surface is not there.
	 */
	@Implements(SurfaceView.class)
	public static class DrawnSurface extends ShadowSurfaceView {
		/**
		 * Drawing threads write this list and the test thread reads it, so it is synchronized.
		 */
		final List<Canvas> frames = Collections.synchronizedList(new ArrayList<>());
		/**
		 * It is volatile so that the drawing thread sees the test thread's change without a lock.
		 */
		volatile boolean gone;
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				// Each locked frame gets its own 16x9 Bitmap, so a kept Canvas holds only its own
				// drawing history.
				return gone ? null : new Canvas(Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				frames.add(canvas);
			}
		};

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			// There is one holder per view, so the callbacks the view adds stay on the holder
			// whose callbacks created(), destroyed() and changed() walk through.
			return holder;
		}
	}

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		addata = app.getSharedPreferences("addata", 0);
		device.dir(CARD);
		// Each MediaPlayer made on any thread is appended here, and started() reads the last one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// start_flag is static, so a previous test's value would otherwise carry into this one.
		VideoSurfaceView.start_flag = 0;
	}

	@After
	public void tearDown() throws IOException {
		// These statics outlive the activity; resetting them keeps one test's loop flags and photo
		// counter out of the next test.
		MySurfaceView.loop = false;
		ImageSurfaceView.iLoop = false;
		ImageSurfaceView.count = 0;
		device.clean();
	}

	private void video(String name) throws IOException {
		device.file(CARD + name, "video");
		// Gives the file a duration of 1000 ms with no preparation delay, so the fake player can
		// prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CARD + name), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** A photo told apart from the others by its size, which the drawn frames show. */
	private static void photo(String name, int width, int height) throws IOException {
		// Writes a black PNG of the given size; only the size differs between photos.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(CARD + name));
	}

	private surfaceview play(int mode) {
		addata.edit().putString("AutoPlay_Mode", String.valueOf(mode)).commit();
		return Robolectric.buildActivity(surfaceview.class).setup().get();
	}

	/** What the view registered with its holder, which the host calls as the surface comes and changes. */
	private static Iterable<SurfaceHolder.Callback> callbacks(SurfaceView view) {
		// The holder is DrawnSurface's FakeSurfaceHolder subclass, so the cast holds for every
		// view in this activity.
		return ((ShadowSurfaceView.FakeSurfaceHolder) view.getHolder()).getCallbacks();
	}

	private static void created(SurfaceView view) {
		for (SurfaceHolder.Callback callback : callbacks(view)) {
			callback.surfaceCreated(view.getHolder());
		}
	}

	private static void destroyed(SurfaceView view) {
		for (SurfaceHolder.Callback callback : callbacks(view)) {
			callback.surfaceDestroyed(view.getHolder());
		}
	}

	private static void changed(SurfaceView view) {
		for (SurfaceHolder.Callback callback : callbacks(view)) {
			// Reports format 0 and the full 1920x1080 size.
			callback.surfaceChanged(view.getHolder(), 0, 1920, 1080);
		}
	}

	/** The player that the video view's thread made, once it plays. */
	private MediaPlayer started() {
		// Polls until the newest player has reached STARTED, since it is started on the video
		// view's own thread.
		Device.until(() -> !players.isEmpty()
				&& shadowOf(players.get(players.size() - 1)).getState() == ShadowMediaPlayer.State.STARTED);
		return players.get(players.size() - 1);
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the other threads work for millis, with the clock stopped. */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The size of the photo in a frame, which tells the photos apart. */
	private static String photoIn(Canvas frame) {
		String drawn = ShadowCanvas.visualize(frame);
		// ShadowCanvas describes each drawn bitmap with its width and height, and the pattern
		// keeps just those two as, for example, 40x30.
		return drawn.replaceAll("(?s).*with width (\\d+) and height (\\d+).*", "$1x$2");
	}

	private static List<Canvas> frames(View view) {
		return ((DrawnSurface) Shadow.extract(view)).frames;
	}

	private static void assertPlaying(String path, MediaPlayer player) {
		assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
	}

	private static List<String> scan(boolean videos) {
		// Uses getfile's own scan of the card, so the expected order is whatever order it returns.
		getfile file = new getfile("test");
		if (videos) {
			file.Get_Video_File(CARD);
			return file.PlayList_video;
		}
		file.Get_Photo_File(CARD);
		return file.PlayList_photo;
	}

	private static String box(View view) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		// For example, the right half of a 1920x1080 screen reads 960x1080+960+0.
		return lp.width + "x" + lp.height + "+" + lp.leftMargin + "+" + lp.topMargin;
	}

	@Test
	public void eachModeSplitsTheScreenAsSurfaceviewSays() {
		// mode, then each view's box as width x height + left margin + top margin: video, image
		String[] landscape = { "0 1920x1080+0+0 1x1+0+0", "1 1x1+0+0 1920x1080+0+0", "6 1x1+0+0 1920x1080+0+0",
				"3 960x1080+0+0 960x1080+960+0", "5 960x1080+0+0 960x1080+960+0",
				"2 1280x1080+0+0 640x1080+1280+0", "4 1280x1080+0+0 640x1080+1280+0" };
		String[] portrait = { "0 1080x1920+0+0 1x1+0+0", "1 1x1+0+0 1080x1920+0+0", "6 1x1+0+0 1080x1920+0+0",
				"3 1080x960+0+0 1080x960+0+960", "5 1080x960+0+0 1080x960+0+960",
				"2 1080x1280+0+0 1080x640+0+1280", "4 1080x1280+0+0 1080x640+0+1280" };
		for (String[] screen : new String[][] { landscape, portrait }) {
			// Each mode is played under both orientations in turn; a view that the mode does not
			// use is expected to be 1x1 at the origin.
			RuntimeEnvironment.setQualifiers(screen == landscape ? "w1920dp-h1080dp-land" : "w1080dp-h1920dp-port");
			for (String row : screen) {
				// The first character of each row is the mode, so the modes here stay single
				// digits.
				surfaceview player = play(Integer.parseInt(row.substring(0, 1)));
				assertEquals(row, row.charAt(0) + " " + box(player.findViewById(R.id.videoSurfaceView1)) + " "
						+ box(player.findViewById(R.id.ImageSurfaceView1)));
			}
		}
	}

	@Test
	public void videoViewPlaysTheCardsVideosInOrderAndWrapsRound() throws IOException {
		video("1.mp4");
		video("2.mp4");
		List<String> order = scan(true);
		VideoSurfaceView view = play(0).findViewById(R.id.videoSurfaceView1);
		created(view);
		MediaPlayer player = players.get(players.size() - 1);
		assertPlaying(order.get(0), player);
		// Each completion moves on to the next file, and after the last file the list wraps round
		// to the first.
		shadowOf(player).invokeCompletionListener();
		assertPlaying(order.get(1), player);
		shadowOf(player).invokeCompletionListener();
		assertPlaying(order.get(0), player);

		// A file that cannot be played is reported.
		ShadowMediaPlayer.addException(DataSource.toDataSource(order.get(1)), new IOException("damaged"));
		// This completion now fails on order.get(1), and an error naming that path must be logged
		// under the VideoSurfaceView tag.
		shadowOf(player).invokeCompletionListener();
		assertTrue(ShadowLog.getLogsForTag("VideoSurfaceView").stream()
				.anyMatch(log -> log.type == Log.ERROR && log.msg.contains(order.get(1))));
	}

	@Test
	public void mode6HandsOverToThePhotosAfterTheLastVideoOnlyWhenPhotosExist() throws IOException {
		video("1.mp4");
		video("2.mp4");
		List<String> order = scan(true);
		surfaceview player = play(6);
		VideoSurfaceView video = player.findViewById(R.id.videoSurfaceView1);
		ImageSurfaceView image = player.findViewById(R.id.ImageSurfaceView1);
		created(image);
		shadowOf(Looper.getMainLooper()).idle();
		// Mode 6 begins with the photos, but with none on the card the video view is expected to
		// take the full screen.
		assertEquals("1920x1080+0+0", box(video));
		changed(video);
		MediaPlayer playing = started();
		assertPlaying(order.get(0), playing);
		// Two completions run through both videos; with no photos there is no handover, so
		// playback wraps to the first video and the image view stays gone.
		shadowOf(playing).invokeCompletionListener();
		shadowOf(playing).invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
		assertPlaying(order.get(0), playing);
		assertEquals(View.GONE, image.getVisibility());
	}

	@Test
	public void mode6ShowsEachPhotoOnceThenTheVideosThenThePhotos() throws IOException {
		video("1.mp4");
		photo("p1.png", 40, 30);
		photo("p2.png", 50, 20);
		List<String> photos = scan(false);
		surfaceview player = play(6);
		VideoSurfaceView video = player.findViewById(R.id.videoSurfaceView1);
		ImageSurfaceView image = player.findViewById(R.id.ImageSurfaceView1);
		created(image);
		shadowOf(Looper.getMainLooper()).idle();
		// The first photo is drawn at once, and three seconds of clock bring the second under the
		// default jiange.
		Device.until(() -> frames(image).size() == 1);
		idleFor(3000);
		Device.until(() -> frames(image).size() == 2);
		assertEquals(photos.get(0).contains("p1") ? "40x30" : "50x20", photoIn(frames(image).get(0)));
		assertEquals(photos.get(0).contains("p1") ? "50x20" : "40x30", photoIn(frames(image).get(1)));

		// After the last photo, each poll moves the clock half a second until the video view has
		// been resized to the full screen.
		Device.until(() -> {
			idleFor(500);
			return box(video).equals("1920x1080+0+0");
		});
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.GONE, image.getVisibility());
		// There is no third frame, because each photo is shown only once before the handover.
		assertEquals(2, frames(image).size());
		changed(video);
		MediaPlayer playing = started();
		assertPlaying(CARD + "1.mp4", playing);
		// When the only video completes, the image view must come back at full screen and the
		// video view must be hidden.
		shadowOf(playing).invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals("1920x1080+0+0", box(image));
		assertEquals(View.GONE, video.getVisibility());
		// The slideshow's thread that sent the handover has ended.
		Device.until(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(ImageSurfaceView.class.getName() + "$"))));
	}

	@Test
	public void slideshowDrawsThePhotosInOrderAtTheChosenInterval() throws IOException {
		photo("p1.png", 40, 30);
		photo("p2.png", 50, 20);
		String first = scan(false).get(0).contains("p1") ? "40x30" : "50x20";
		String second = first.equals("40x30") ? "50x20" : "40x30";
		// jiange 1 is expected to put five seconds between photos.
		addata.edit().putString("jiange", "1").commit();
		ImageSurfaceView image = play(1).findViewById(R.id.ImageSurfaceView1);
		created(image);
		shadowOf(Looper.getMainLooper()).idle();
		Device.until(() -> frames(image).size() == 1);
		// At 4900 ms, with 200 ms of real time for the thread, only the first frame may exist; 100
		// ms more reaches the 5000 ms step.
		idleFor(4900);
		sleep(200);
		assertEquals(1, frames(image).size());
		idleFor(100);
		Device.until(() -> frames(image).size() == 2);
		idleFor(5000);
		Device.until(() -> frames(image).size() == 3);
		// The three frames must show first, second, first, because the slideshow wraps round after
		// two photos.
		assertEquals(first + " " + second + " " + first, photoIn(frames(image).get(0)) + " "
				+ photoIn(frames(image).get(1)) + " " + photoIn(frames(image).get(2)));
	}

	@Test
	public void aPhotoThatDoesNotDecodeIsSkipped() throws IOException {
		// As on the device, a file that holds no picture decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		photo("p1.png", 40, 30);
		device.file(CARD + "bad.png", "not a picture");
		ImageSurfaceView image = play(1).findViewById(R.id.ImageSurfaceView1);
		created(image);
		shadowOf(Looper.getMainLooper()).idle();
		// Moves the clock three seconds after each frame until four frames exist, then expects p1
		// in exactly two of them.
		for (int i = 1; i < 4; i++) {
			int drawn = i;
			Device.until(() -> frames(image).size() == drawn);
			idleFor(3000);
		}
		Device.until(() -> frames(image).size() == 4);
		assertEquals(2, frames(image).stream().filter(frame -> photoIn(frame).equals("40x30")).count());
	}

	@Test
	public void subtitleScrollsLeftInItsColourBesideTheClockAsSet() throws IOException {
		// The two lines of scroll.txt are expected to be drawn joined as one line, without the
		// newline.
		device.file(CARD + "scroll.txt", "欢迎光临\n本店");
		// subtitlecolor 2 is Green in setlist's order of Red, blue, Green, White; TimeDisplay 1 is
		// a time-only clock, and TimePos 1 puts it on the right.
		addata.edit().putString("subtitlecolor", "2").putString("TimeDisplay", "1").putString("TimePos", "1").commit();
		MySurfaceView text = play(0).findViewById(R.id.MySurfaceView1);
		List<Canvas> frames = frames(text);
		created(text);
		Device.until(() -> frames.size() >= 2);
		ShadowCanvas.TextHistoryEvent line = shadowOf(frames.get(0)).getDrawnTextEvent(0);
		assertEquals("欢迎光临本店", line.text);
		assertEquals(Color.GREEN, line.paint.getColor());
		// The line starts at the right edge, at x 1920 and y 1040, and the next frame has moved it
		// 3 pixels left, to 1917.
		assertEquals(1920f + " " + 1040f, line.x + " " + line.y);
		assertEquals(1917f, shadowOf(frames.get(1)).getDrawnTextEvent(0).x, 0);
		ShadowCanvas.TextHistoryEvent clock = shadowOf(frames.get(0)).getDrawnTextEvent(1);
		assertTrue(clock.text, clock.text.matches(" \\d\\d:\\d\\d:\\d\\d"));
		// With TimePos 1 the clock ends 10 pixels from the right edge, so x is 1920 minus the
		// width of its text minus 10.
		assertEquals(1920 - clock.paint.measureText(clock.text) - 10, clock.x, 0.01);
		assertEquals(Color.WHITE, clock.paint.getColor());

		// Settings are read while the frames are drawn: TimeDisplay 0 gives the date and time, and
		// TimePos 0 places the clock at 30, 60.
		addata.edit().putString("TimeDisplay", "0").putString("TimePos", "0").commit();
		clock = nextFrame(frames).getDrawnTextEvent(1);
		assertTrue(clock.text, clock.text.matches(" \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(30f + " " + 60f, clock.x + " " + clock.y);
		addata.edit().putString("TimeDisplay", "2").commit();
		// With TimeDisplay 2, which setlist lists as Off, a text event is still drawn, but it is
		// empty.
		assertEquals("", nextFrame(frames).getDrawnTextEvent(1).text);

		// While the surface is not there lockCanvas gives null; the drawing goes on once it is back,
		// and on a new surface after the old one was destroyed.
		DrawnSurface surface = Shadow.extract(text);
		// For 100 ms of real time lockCanvas returns null, and a later frame shows that the
		// drawing went on afterwards.
		surface.gone = true;
		sleep(100);
		surface.gone = false;
		nextFrame(frames);
		// Destroying the surface and creating it again must also let the drawing go on.
		destroyed(text);
		created(text);
		nextFrame(frames);
		// A second player shows the subtitle once.
		MySurfaceView again = play(0).findViewById(R.id.MySurfaceView1);
		created(again);
		Device.until(() -> !frames(again).isEmpty());
		// The new view's first frame must again begin with the whole joined line.
		assertEquals("欢迎光临本店", shadowOf(frames(again).get(0)).getDrawnTextEvent(0).text);
	}

	/** A frame drawn after the settings just written. */
	private static ShadowCanvas nextFrame(List<Canvas> frames) {
		int seen = frames.size();
		// Waits for two more frames, not one, since the frame being drawn when the settings were
		// written may still use the old values.
		Device.until(() -> frames.size() > seen + 1);
		return shadowOf(frames.get(frames.size() - 1));
	}

	@Test
	public void aTapOnThePlayerOpensTheSettingsThroughThePasswordWhenProtected() {
		View screen = play(0).findViewById(R.id.MySurfaceView1);
		// With baohu unset, a tap leads to a dialog whose positive button opens mainmenu and
		// clears MySurfaceView.loop.
		screen.performClick();
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(mainmenu.class.getName(), Ui.started());
		assertFalse(MySurfaceView.loop);

		// With baohu 1 a tap asks for the stored password; a wrong one shows the 密码错误！ toast and
		// starts nothing.
		addata.edit().putString("baohu", "1").putString("password", "1234").commit();
		screen.performClick();
		Ui.enter("9999");
		assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
		assertNull(Ui.started());
		screen.performClick();
		// The right password leads to the same dialog, which then opens mainmenu.
		Ui.enter("1234");
		Ui.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(mainmenu.class.getName(), Ui.started());
	}
}
