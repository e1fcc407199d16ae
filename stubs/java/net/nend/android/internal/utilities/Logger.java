// Stand-in for the nend SDK (Logger): debug messages to the Android log.
package net.nend.android.internal.utilities;

import android.util.Log;

public class Logger {
	private Logger() {
	}

	public static void d(String message) {
		Log.d("nend", message);
	}
}
