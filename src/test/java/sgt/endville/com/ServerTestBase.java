package sgt.endville.com;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Base of the test classes that talk to the stand-in server: each class gets a fresh server (and
 * so a fresh server state), stopped after its last test.
 */
public abstract class ServerTestBase {
	static Process server;
	/** A test that starts the background service keeps it here, so its polling stops after the test. */
	RuntimeService service;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@After
	public void stopPolling() {
		if (service != null) service.brun = false;
		TestSupport.GpsStatusLocationManager.listeners.clear();
	}
}
