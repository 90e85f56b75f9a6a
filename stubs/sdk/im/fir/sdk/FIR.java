package im.fir.sdk;

import android.app.Application;

/**
 * Stand-in for the fir.im crash report SDK (im.fir.sdk), which no registry serves. A plain
 * stand-in: nothing is reported.
 */
public class FIR {

	public static void init(Application application) {
	}
}
