package unbalance;

import android.app.Application;

// The app-open ad switch; nothing in the app turns it on, so it only keeps the flag.
public class AppOpenManager {
	private boolean m_useOpenAds = false;

	public AppOpenManager(Application app) {
	}

	public void setUseOpenAds(boolean flag) {
		m_useOpenAds = flag;
	}
}
