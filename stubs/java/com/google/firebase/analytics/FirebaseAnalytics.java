// Stand-in for Firebase Analytics (FirebaseAnalytics): logged events are kept nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {
	private static final FirebaseAnalytics s_instance = new FirebaseAnalytics();

	private FirebaseAnalytics() {
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return s_instance;
	}

	/**
	 * Drops the event; Firebase Analytics records and uploads it.
	 */
	public void logEvent(String name, Bundle params) {
	}

	public static class Event {
		public static final String SELECT_CONTENT = "select_content";
	}

	public static class Param {
		public static final String CONTENT_TYPE = "content_type";
		public static final String ITEM_ID = "item_id";
	}
}
