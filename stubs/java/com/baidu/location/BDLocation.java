// Stand-in for the Baidu location SDK: one location result (address and coordinates).
package com.baidu.location;

public class BDLocation {

	private final String addrStr;
	private final double latitude;
	private final double longitude;

	public BDLocation(String addrStr, double latitude, double longitude) {
		this.addrStr = addrStr;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
