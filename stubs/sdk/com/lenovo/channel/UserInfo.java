package com.lenovo.channel;

/** Stand-in for the Lenovo share SDK's user (not served): a phone or head unit taking part in a share. */
public class UserInfo {
	public String id;
	public String name;
	public boolean online;
	/** true while the user waits to be accepted (ShareWrapper.acceptUser) */
	public boolean pending;

	public UserInfo(String id, String name, boolean online, boolean pending) {
		this.id = id;
		this.name = name;
		this.online = online;
		this.pending = pending;
	}
}
