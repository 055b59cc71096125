// Stand-in for the Baidu location SDK, which is not served (a device): only the members this app calls.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * There is no device here: the fix is whatever the run sets, through setStubFix(lat, lon) or the
 * system properties stub.location.lat and stub.location.lon (degrees); with neither, no fix is
 * delivered. After start(), each registered listener gets onReceiveLocation on the main thread,
 * at once and then every scan span (when the span is 1000 ms or more; otherwise only once),
 * until stop(). A tick with no fix set delivers nothing but keeps the schedule.
 */
public class LocationClient {

	private static Double stubLat = null;
	private static Double stubLon = null;

	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean started = false;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			BDLocation fix = currentFix();
			if (fix != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(fix);
				}
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	/** Sets the fix every LocationClient reports from now on. */
	public static synchronized void setStubFix(double lat, double lon) {
		stubLat = lat;
		stubLon = lon;
	}

	/** Clears the fix set by setStubFix; the system properties still apply. */
	public static synchronized void clearStubFix() {
		stubLat = null;
		stubLon = null;
	}

	static synchronized BDLocation currentFix() {
		if (stubLat != null) {
			return new BDLocation(stubLat, stubLon);
		}
		String lat = System.getProperty("stub.location.lat");
		String lon = System.getProperty("stub.location.lon");
		if (lat == null || lon == null) {
			return null;
		}
		return new BDLocation(Double.parseDouble(lat), Double.parseDouble(lon));
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(tick);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(tick);
	}
}
