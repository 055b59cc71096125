// Stand-in for the Baidu map SDK, which is not served (its search is a server): only the members this app calls.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reverse geocoding against a small city table: the classpath resource stubdata/cities.txt, else
 * the file stubs/data/cities.txt; lines "province city latitude longitude", '#' starts a comment.
 * The answer is the nearest city within MAX_KM, given on the main thread; farther than that from
 * every city, the answer is error ERROR_NOT_FOUND with no info.
 */
public class MKSearch {

	public static final int ERROR_NOT_FOUND = 100;
	static final double MAX_KM = 100;

	private static ArrayList<String[]> cities;

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(final GeoPoint pt) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String[] best = null;
				double bestKm = MAX_KM;
				for (String[] c : cities()) {
					double km = distanceKm(pt.getLatitudeE6() / 1E6, pt.getLongitudeE6() / 1E6,
							Double.parseDouble(c[2]), Double.parseDouble(c[3]));
					if (km <= bestKm) {
						bestKm = km;
						best = c;
					}
				}
				if (best == null) {
					listener.onGetAddrResult(null, ERROR_NOT_FOUND);
					return;
				}
				MKAddrInfo info = new MKAddrInfo();
				info.geoPt = pt;
				info.addressComponents.province = best[0];
				info.addressComponents.city = best[1];
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	private static synchronized ArrayList<String[]> cities() {
		if (cities == null) {
			cities = new ArrayList<String[]>();
			try {
				InputStream in = MKSearch.class.getClassLoader().getResourceAsStream("stubdata/cities.txt");
				if (in == null) {
					in = new FileInputStream("stubs/data/cities.txt");
				}
				BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = r.readLine()) != null) {
					line = line.trim();
					if (line.length() > 0 && !line.startsWith("#")) {
						cities.add(line.split("\\s+"));
					}
				}
				r.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return cities;
	}
}
