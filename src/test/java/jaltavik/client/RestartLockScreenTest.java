/*
 * Runs RestartLockRun in a child JVM with this test's classpath, because the lock ends the whole
 * process, and then checks the child's printed screens, exit code and run time.
 */
package jaltavik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The restart lock counts down, ignores Escape and ends the process after five seconds. */
class RestartLockScreenTest {
	@TempDir
	Path gameDir;

	@Test
	void countsDownIgnoresEscapeAndEndsTheProcess() throws Exception {
		long start = System.nanoTime();
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"), RestartLockRun.class.getName(), this.gameDir.toString())
			.redirectErrorStream(true)
			.start();
		// Reading to the end blocks until the child closes its output, which happens when it
		// exits.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor());
		// Integer division floors the time, so 5.7 s counts as 5.
		long seconds = (System.nanoTime() - start) / 1_000_000_000L;

		assertTrue(output.contains("== RestartLockScreen \"Profile Loaded\" ==\ntext \"Auto Closing Game in 5s to Apply Changes\""), output);
		assertTrue(output.contains("text \"Auto Closing Game in 4s to Apply Changes\""), output);
		// The run would print this only after its waits of 1200 and 10000 ms, so its absence shows
		// that the lock ended the process first.
		assertFalse(output.contains("still running"));
		// The window from 4 up to 9 seconds allows for JVM start-up around the five-second
		// countdown.
		assertTrue(seconds >= 4 && seconds < 9, "ended after " + seconds + " s");
	}
}
