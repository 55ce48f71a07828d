// Stand-in for the AMap location SDK (com.amap.api.location): a fix with its city, address and error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final String city;
	private final String address;
	private final AMapLocException exception;

	public AMapLocation(String city, String address, int errorCode) {
		super("lbs");
		this.city = city == null ? "" : city;
		this.address = address == null ? "" : address;
		this.exception = new AMapLocException(errorCode);
	}

	public String getCity() {
		return city;
	}

	public String getAddress() {
		return address;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public static class AMapLocException {
		private final int errorCode;

		AMapLocException(int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}
}
