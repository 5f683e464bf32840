package sgt.endville.com;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import sgt.endville.com.util.ApplicationUtil;

/** Starts the stand-in tracking server (stubs/server) on a free port and points the app at it. */
public class TestSupport {

	public static Process startServer() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Process p = new ProcessBuilder("java", "stubs/server/TrackServer.java", String.valueOf(port))
				.inheritIO().start();
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end || !p.isAlive()) throw new IllegalStateException("server did not start");
				Thread.sleep(100);
			}
		}
		ApplicationUtil.SERVER = "http://127.0.0.1:" + port;
		return p;
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}
}
