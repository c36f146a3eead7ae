package com.lenovo.sharesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.lenovo.channel.IShareReceiveListener;
import com.lenovo.channel.IShareSendListener;
import com.lenovo.channel.IUserListener;
import com.lenovo.channel.ShareRecord;
import com.lenovo.channel.ShareRecord.CollectionShareRecord;
import com.lenovo.channel.ShareRecord.ItemShareRecord;
import com.lenovo.channel.UserInfo;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentType;
import com.lenovo.discovery.Device;
import com.lenovo.discovery.INetworkStatusListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Lenovo car-link share SDK (not served; the real one drives the car head unit over its
 * hotspot). startScan reports, after a 2 s scan, one Device whose SSID is the one given to setSSID;
 * connectTo connects to it; sendItems / sendCollection report each record to the send listeners on the
 * main thread (onStarted, onProgress to full, onResult: succeeded when connected). Progress is given in
 * percent (no file sizes here). remoteUserChanged plays the other side: a remote user joining or leaving.
 */
public class ShareWrapper {
	private static String ssid;
	private static ShareWrapper instance;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<INetworkStatusListener> networkListeners = new ArrayList<INetworkStatusListener>();
	private final List<IUserListener> userListeners = new ArrayList<IUserListener>();
	private final List<IShareSendListener> sendListeners = new ArrayList<IShareSendListener>();
	private final List<IShareReceiveListener> receiveListeners = new ArrayList<IShareReceiveListener>();
	private final Map<String, UserInfo> remoteUsers = new HashMap<String, UserInfo>();
	private UserInfo localUser;
	private boolean scanning, connected, toneSender;

	/** usage statistics: the stand-in collects none */
	public static void dataCollection(Context context) {
	}

	public static void setSSID(String hotspot) {
		ssid = hotspot;
	}

	public static void createInstance(Context context, String deviceName, int deviceType, boolean autoAccept) {
		instance = new ShareWrapper();
	}

	public static ShareWrapper getInstance() {
		return instance;
	}

	public void setLocalUser(String id, int icon, String name) {
		localUser = new UserInfo(id, name, true, false);
	}

	public void addNetworkStatusListener(INetworkStatusListener l) {
		networkListeners.add(l);
	}

	public void removeNetworkStatusListener(INetworkStatusListener l) {
		networkListeners.remove(l);
	}

	public void addUserListener(IUserListener l) {
		userListeners.add(l);
	}

	public void removeUserListener(IUserListener l) {
		userListeners.remove(l);
	}

	public void addSendListener(IShareSendListener l) {
		sendListeners.add(l);
	}

	public void removeSendListener(IShareSendListener l) {
		sendListeners.remove(l);
	}

	public void addReceiveListener(IShareReceiveListener l) {
		receiveListeners.add(l);
	}

	public void removeReceiveListener(IShareReceiveListener l) {
		receiveListeners.remove(l);
	}

	public void startScan(boolean lanOnly) {
		scanning = true;
		main.postDelayed(new Runnable() {
			public void run() {
				if (scanning)
					for (INetworkStatusListener l : new ArrayList<INetworkStatusListener>(networkListeners))
						l.onScanResult(Collections.singletonList(new Device(ssid, "AP", ssid)));
			}
		}, 2000);
	}

	public void stopScan() {
		scanning = false;
	}

	public void connectTo(Device device) {
		scanning = false;
		connected = true;
	}

	public boolean isConnected() {
		return connected;
	}

	public List<ItemShareRecord> createShareRecords(List<Pair<ContentType, String>> items) {
		List<ItemShareRecord> records = new ArrayList<ItemShareRecord>();
		for (Pair<ContentType, String> item : items)
			records.add(new ItemShareRecord(item.first, item.second));
		return records;
	}

	public CollectionShareRecord createCollectionShareRecord(ContentType type, String path) {
		return new CollectionShareRecord(type, path);
	}

	/** userId null: every connected user */
	public void sendItems(List<ItemShareRecord> records, String userId) {
		for (ShareRecord record : records)
			send(record);
	}

	public void sendCollection(CollectionShareRecord record, String userId) {
		send(record);
	}

	private void send(final ShareRecord record) {
		main.post(new Runnable() {
			public void run() {
				List<IShareSendListener> listeners = new ArrayList<IShareSendListener>(sendListeners);
				if (!connected) {
					for (IShareSendListener l : listeners)
						l.onResult(record, false, new TransmitException("not connected"));
					return;
				}
				for (IShareSendListener l : listeners)
					l.onStarted(record, 100);
				for (IShareSendListener l : listeners)
					l.onProgress(record, 100, 100);
				for (IShareSendListener l : listeners)
					l.onResult(record, true, null);
			}
		});
	}

	public boolean isSupportAP() {
		return true;
	}

	/** the receiving phone plays a tone that senders nearby listen for */
	public void enableToneSender(boolean enable) {
		toneSender = enable;
	}

	public boolean isToneSenderEnabled() {
		return toneSender;
	}

	public void startReceive(boolean lanPrior, boolean useAp) {
		serverStatus(true);
	}

	public void stopReceive() {
		serverStatus(false);
	}

	private void serverStatus(final boolean started) {
		main.post(new Runnable() {
			public void run() {
				for (INetworkStatusListener l : new ArrayList<INetworkStatusListener>(networkListeners))
					l.onServerStatusChanged(started);
			}
		});
	}

	/** activity life cycle: the stand-in holds nothing to pause or resume */
	public void resume() {
	}

	public void onResume() {
	}

	public void pause() {
	}

	public void onPause() {
	}

	public void acceptUser(String userId, boolean accept) {
		UserInfo user = remoteUsers.get(userId);
		if (user != null && accept)
			user.pending = false;
	}

	/** the remote side: a user comes online (pending until accepted) or goes offline */
	public void remoteUserChanged(final IUserListener.UserEventType type, final UserInfo user) {
		if (user.online)
			remoteUsers.put(user.id, user);
		else
			remoteUsers.remove(user.id);
		main.post(new Runnable() {
			public void run() {
				for (IUserListener l : new ArrayList<IUserListener>(userListeners))
					l.onRemoteUserChanged(type, user);
			}
		});
	}
}
