/*
 * Checks the start at boot under Robolectric. A BOOT_COMPLETED broadcast sent to the application
 * must start loader through the receiver that the manifest declares. Once that loader is set up
 * and six seconds of main-looper time have passed, it must start no further activity on this
 * machine, and the test prints what the loader shows along the way.
 */
package com.yf.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start as on the device: BOOT_COMPLETED through the manifest's BootReceiver opens loader. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
	@Test
	public void bootOpensLoader() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Robolectric delivers the broadcast on the main looper, so the looper must run before the
		// started activity can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(loader.class.getName(), started.getComponent().getClassName());

		loader shown = Robolectric.buildActivity(loader.class, started).setup().get();
		TextView text = shown.findViewById(R.id.textView1);
		System.out.println("loader shows: " + text.getText());
		// Moves the main-looper clock six seconds so that any work loader posted with a delay runs
		// before the final check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		System.out.println("loader shows: " + text.getText());
		Intent next = shadowOf(shown).getNextStartedActivity();
		System.out.println("loader starts: " + (next == null ? "nothing (no media, or no /system/bin/yf_ad.sys)"
				: next.getComponent().getClassName()));
		assertNull(next);
	}
}
