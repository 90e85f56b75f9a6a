package cn.o.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: background work (AsyncTask, HTTP) reaches the main looper only when a test idles it.
 */
public final class MainLooper {
	private MainLooper() {
	}

	/**
	 * Runs the main looper's due tasks until the condition holds; fails after the timeout. Tasks
	 * run in bounded rounds, so a task that posts itself again at once cannot hang the test.
	 */
	private static void idleUntil(BooleanSupplier condition, long timeoutMs) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in " + timeoutMs + " ms");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void idleUntil(BooleanSupplier condition) {
		idleUntil(condition, 10000);
	}
}
