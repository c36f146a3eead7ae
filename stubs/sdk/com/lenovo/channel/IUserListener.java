package com.lenovo.channel;

/** Stand-in for the Lenovo share SDK's user listener (not served): local and remote users changing. */
public interface IUserListener {
	enum UserEventType { ONLINE, OFFLINE }

	void onLocalUserChanged(UserEventType eventType, UserInfo info);

	void onRemoteUserChanged(UserEventType eventType, UserInfo info);
}
