package com.Solvalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.Solvalio.stub.StubServer;

import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Tests that run the app against the site's stand-in server, set as this JVM's HTTP proxy. */
public abstract class SiteTest {
	/** The stand-in's data is dated as of this year (stubs/data/site, Site.table). */
	protected static final int Y = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.startAsProxy();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A port nothing listens on: set as the proxy's port, every request of the app fails. */
	protected static int closedPort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	/** A pull-down on a PullDownView's list, far enough to refresh. */
	protected static void pullDown(View list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 155, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, 300, 0));
	}

	/** The screen is created offline and destroyed once its failed first load is queued; then that answer runs. */
	protected static <T extends Activity> T destroyedWhileFailing(Class<T> cls, Intent in) throws Exception {
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		ActivityController<T> closed;
		try {
			closed = Robolectric.buildActivity(cls, in).create();
			for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
					&& System.currentTimeMillis() < end;)
				Thread.sleep(10);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
		}
		closed.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		return closed.get();
	}
}
