package com.pelneren.tytraffic;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.StandInServer;

/**
 * Starts the app in its host, Robolectric (`mvn test -Dtest=AppStart`): the stand-in server behind
 * the proxy setting, the phone's state, the launcher intent, then each screen the app starts, with
 * its visible texts, until the main screen shows with the camera list loaded.
 */
@RunWith(AppTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		StandInServer server = AppHost.server();
		try {
			AppHost.launch(true);
		} finally {
			// Stopped even when the launch throws, so the server does not outlive the test.
			server.stop();
		}
	}
}
