package cn.o.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Test helper: background work (AsyncTask, HTTP) reaches the main looper only when a test idles it.
 */
public final class MainLooper {
	private MainLooper() {
	}

	/** Idles the main looper until the condition holds; fails after the timeout. */
	public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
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
