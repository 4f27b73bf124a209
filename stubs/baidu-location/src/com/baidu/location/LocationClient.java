/* Stand-in for the Baidu location SDK: a location "device" whose fix comes from the system property elvelor.location. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The fix is read from the Java system property {@value #PROPERTY} at each delivery, as
 * "latitude,longitude,city,district,address" (the address may contain commas; missing trailing
 * parts are null). start() (when stopped) and requestLocation() (while started) each post one
 * fix to every registered listener on the main thread; a fix posted before stop() is dropped.
 */
public class LocationClient {

	public static final String PROPERTY = "elvelor.location";
	public static final String DEFAULT_LOCATION = "39.915,116.404,北京市,东城区,北京市东城区东长安街";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	/** Counts start/stop cycles so that a fix posted in an earlier cycle is not delivered. */
	private int session;

	/**
	 * The context is ignored here; the SDK's client uses it to bind its location service.
	 */
	public LocationClient(Context context) {
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * The option is only stored and never read, so its settings change nothing this client
	 * delivers.
	 */
	public synchronized void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	/** Starts locating and posts the first fix; does nothing when already started. */
	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		session++;
		post();
	}

	/** Stops locating; fixes posted but not yet delivered are dropped. */
	public synchronized void stop() {
		if (!started) {
			return;
		}
		started = false;
		session++;
	}

	/** Posts one more fix; returns 0 when posted, 1 when the client is not started. */
	public synchronized int requestLocation() {
		if (!started) {
			return 1;
		}
		post();
		return 0;
	}

	private void post() {
		final int posted = session;
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(posted);
			}
		});
	}

	private void deliver(int posted) {
		List<BDLocationListener> targets;
		synchronized (this) {
			if (!started || posted != session) {
				return;
			}
			targets = new ArrayList<BDLocationListener>(listeners);
		}
		BDLocation location = readLocation();
		for (BDLocationListener l : targets) {
			l.onReceiveLocation(location);
		}
	}

	/** Builds the fix from the property, falling back to the default when it is absent or its coordinates are not numbers. */
	static BDLocation readLocation() {
		BDLocation location = parse(System.getProperty(PROPERTY));
		if (location == null) {
			location = parse(DEFAULT_LOCATION);
		}
		return location;
	}

	private static BDLocation parse(String value) {
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",", 5);
		if (parts.length < 2) {
			return null;
		}
		BDLocation location = new BDLocation();
		try {
			location.setLatitude(Double.parseDouble(parts[0].trim()));
			location.setLongitude(Double.parseDouble(parts[1].trim()));
		} catch (NumberFormatException e) {
			return null;
		}
		location.setCity(part(parts, 2));
		location.setDistrict(part(parts, 3));
		location.setAddrStr(part(parts, 4));
		return location;
	}

	private static String part(String[] parts, int i) {
		return i < parts.length ? parts[i].trim() : null;
	}
}
