/*
 * Creates one billing repository per process in onCreate. appContainer stays null until onCreate
 * has run.
 */
package unbalance;

import android.app.Application;

// Base of APPDATA: holds the app-wide billing repository.
public class TrivialDriveApplication extends Application {
	public AppContainer appContainer;

	public class AppContainer {
		public final TrivialDriveRepository trivialDriveRepository = new TrivialDriveRepository(TrivialDriveApplication.this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContainer = new AppContainer();
	}
}
