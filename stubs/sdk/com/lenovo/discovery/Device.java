package com.lenovo.discovery;

/** Stand-in for the Lenovo share SDK's discovered device (not served): a head unit's hotspot. */
public class Device {
	private final String nickname;
	private final String type;
	private final String ssid;

	public Device(String nickname, String type, String ssid) {
		this.nickname = nickname;
		this.type = type;
		this.ssid = ssid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getType() {
		return type;
	}

	public String getSSID() {
		return ssid;
	}
}
