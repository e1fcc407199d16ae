// Stand-in for the nend SDK (EventNotifier): an event and its value go to the log.
package net.nend.android.internal.utilities;

public class EventNotifier {
	private EventNotifier() {
	}

	public static void post(String name, Object value) {
		Logger.d(name + ": " + value);
	}
}
