package com.yf.action;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Makes the device folders (/mnt/sdcard, /storage/usbhost1) that a test needs on this machine and
 * removes afterwards all that was made under them, by the test or by the app.
 */
final class Device {
	private final List<Path> roots = new ArrayList<>();
	private final Set<Path> before = new HashSet<>();

	Path dir(String path) throws IOException {
		Path dir = Paths.get(path);
		for (Path made : roots) {
			if (dir.startsWith(made)) {
				return Files.createDirectories(dir);
			}
		}
		Path root = dir;
		while (!Files.exists(root) && !Files.exists(root.getParent())) {
			root = root.getParent();
		}
		if (!roots.contains(root)) {
			roots.add(root);
			if (Files.exists(root)) {
				try (Stream<Path> all = Files.walk(root)) {
					all.forEach(before::add);
				}
			}
		}
		return Files.createDirectories(dir);
	}

	Path file(String path, String text) throws IOException {
		Path file = Paths.get(path);
		dir(file.getParent().toString());
		return Files.write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	void clean() throws IOException {
		for (Path root : roots) {
			if (!Files.exists(root)) {
				continue;
			}
			try (Stream<Path> all = Files.walk(root)) {
				for (Path p : (Iterable<Path>) all.sorted(Comparator.reverseOrder())::iterator) {
					if (!before.contains(p)) {
						Files.delete(p);
					}
				}
			}
		}
	}

	/** Runs the main looper, while other threads work, until done holds (20 s at most). */
	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
