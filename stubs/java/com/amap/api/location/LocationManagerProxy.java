// Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves. The device's fix
// comes from the properties file named by the system property amap.location.file (default
// stubs/location.properties: latitude, longitude, city, address). Without that file it reports error 12,
// as a device with no fix does. Each request is answered once, on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

public class LocationManagerProxy {
	public static final int NO_FIX = 12;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/**
	 * The provider, minTime and minDistance arguments are ignored here, whereas the real SDK uses
	 * them to pace repeated updates.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		this.listener = listener;
		final AMapLocation location = readFix();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (LocationManagerProxy.this.listener == listener) {
					LocationManagerProxy.this.listener = null;
					listener.onLocationChanged(location);
				}
			}
		});
	}

	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	public void destroy() {
		listener = null;
	}

	private static AMapLocation readFix() {
		Properties fix = new Properties();
		try (InputStreamReader in = new InputStreamReader(
				new FileInputStream(System.getProperty("amap.location.file", "stubs/location.properties")), "UTF-8")) {
			fix.load(in);
		} catch (IOException e) {
			return new AMapLocation("", "", NO_FIX);
		}
		AMapLocation location = new AMapLocation(fix.getProperty("city"), fix.getProperty("address"), 0);
		location.setLatitude(Double.parseDouble(fix.getProperty("latitude", "0")));
		location.setLongitude(Double.parseDouble(fix.getProperty("longitude", "0")));
		return location;
	}
}
