/*
 * Runs in the background to push queued media records to a bound car unit over the share SDK and
 * to report each stage to the UI as a broadcast. On create it builds the SDK instance, registers a
 * receiver for connectivity and app actions, and attaches the SDK callbacks. A scan starts on
 * request, and each scanned device that matches a known car is connected. Once local Wi-Fi is up
 * and the SDK is connected, waiting records from ProgressDBHelper are loaded and sent. Each send
 * result starts a countdown that stops scanning and broadcasts completion if no new send starts
 * within about ten seconds.
 */
package cn.fenvaza.dudu.lenovo.receivers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import cn.fenvaza.dudu.common.model.Model_car;
import cn.fenvaza.dudu.common.model.Model_progress;
import cn.fenvaza.dudu.common.protocol.Protocol_hicarRec;
import cn.fenvaza.dudu.dbhelper.ProgressDBHelper;
import cn.fenvaza.dudu.tools.Network;
import cn.fenvaza.dudu.tools.UserInfo;

import com.lenovo.channel.IShareReceiveListener;
import com.lenovo.channel.IShareSendListener;
import com.lenovo.channel.IUserListener;
import com.lenovo.channel.ShareRecord;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentType;
import com.lenovo.discovery.Device;
import com.lenovo.discovery.INetworkStatusListener;
import com.lenovo.sharesdk.ShareWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 发送文件后台服务
 * 
 */
public class CarSendService extends Service implements Protocol_hicarRec.Protocol_hicarRecDelegate {
	public static final String tag = "CarSendService";
	public static final String WIFI_STATE_CHANGED = "android.net.wifi.WIFI_STATE_CHANGED";// wifi状态改变
	public static final String ATCAR_SEND_PROGRESS = "com.lennvo.carsend.progress";// 更新进度action
	public static final String ATCAR_CONNECT_STAUTE_CHANGGE = "com.lennvo.carsend.connect";// 连接状态改变
	public static final String ATCAR_CONNECT_START = "com.lennvo.carsend.connect.start";// 发送开始
	public static final String ATCAR_CONNECT_SEND_COMPLETE = "com.lennvo.carsend.connect.complete";// 发送进度完成
	public static final String ATCAR_SEND_PROGRESS_ID = "com.lennvo.carsend.progress.id";// 发送进度id
	public static final String ATCAR_SEND_PROGRESS_TOTAL = "com.lennvo.carsend.progress.total";// 发送进度总量
	public static final String ATCAR_SEND_PROGRESS_COMPLETE = "com.lennvo.carsend.progress.complete";// 发送进度完成
	public static final String ATCAR_CONNECT_CAR = "com.lennvo.carsend.toconnect";// 正在连接车机
	public static final String ATCAR_CONNECT_CAR_SUCCESS = "com.lennvo.carsend.connect.success";// 连接车机成功（本地已连接上）
	public static final String ATCAR_CONNECT_CAR_FAIL = "com.lennvo.carsend.connect.fail";// 连接车机失败
	public static final String ATCAR_FIND_CAR = "com.lennvo.carsend.find";// 发现车机
	public static final String ATCAR_SEND_ACTION = "com.lennvo.carsend.action";// 发送文件
	public static final String ATCAR_SEND_BACKSTAGE = "com.lennvo.carsend.backstage";// 后台发送，开始扫描
	public static final String ATCAR_REFRESH_NETWORKLINE = "com.lennvo.carsend.networkline";// 刷新网络队列数量
	private NetworkInfo wifiNetInfo;
	private ConnectivityManager connectMgr;
	/**
	 * isFirst, isConnect and isStart each gate a one-off broadcast; nothing shown sets them back,
	 * so each of those broadcasts fires at most once per service instance.
	 */
	private Boolean isFirst = false;
	private Boolean isConnect = false;
	private Boolean isCountDown = false;
	/**
	 * Number of one-second ticks countDownThread waits before declaring the send finished; with a
	 * single running thread that is roughly 10 seconds after the last result.
	 */
	private final int final_countDonw = 10;
	/**
	 * Tick counter shared by every countDownThread; it is reset to 0 only when it reaches
	 * final_countDonw, so a loop ended early by onStarted leaves its count for the next countdown.
	 */
	private int countdown = 0;
	/**
	 * Set once the connected state has been broadcast for the current scan, and cleared again when
	 * a new scan is requested.
	 */
	private Boolean reConnect = false;
	private boolean flag;
	/**
	 * Once ATCAR_SEND_BACKSTAGE sets this, every later Wi-Fi-connected broadcast starts a send of
	 * the waiting records.
	 */
	private Boolean isSendBackStage = false;
	private Boolean isStart = true;
	private WifiManager manger;
	/**
	 * True once a car connection is confirmed; stopScanCountDown reads it to decide whether the
	 * scan timed out.
	 */
	private Boolean isFindAp = false;

	private ProgressDBHelper mProgressDBHelper;
	private List<Model_progress> sendLists;
	static final int send_complete = 0;
	static final int send_stop = 1;
	static final int msg_hicarrec_success = 2;
	static final int msg_hicarrec_fail = 3;

	/**
	 * 处理发送完成及网络队列结果消息
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler is created as a field while the service is built on the main thread, so
			// the countdown thread and the callbacks post here and toasts, scan stop and
			// broadcasts run on that thread.
			switch (msg.what) {
			case send_complete:
				// Each result starts another countDownThread; all of them share countdown and stop
				// when isCountDown goes false.
				isCountDown = true;
				new Thread(new countDownThread()).start();
				break;
			case send_stop:
				ShareWrapper.getInstance().stopScan();
				Intent intent = new Intent(ATCAR_CONNECT_SEND_COMPLETE);
				CarSendService.this.sendBroadcast(intent);
				break;
			case msg_hicarrec_success:
				Toast.makeText(CarSendService.this, "保存网络队列成功", Toast.LENGTH_SHORT).show();
				break;
			case msg_hicarrec_fail:
				Toast.makeText(CarSendService.this, "保存网络队列失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// initSdk must run first, because initSdkListener attaches the listeners to the
		// ShareWrapper instance that initSdk creates.
		initSdk();
		setReceive();
		initSdkListener();
		connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mProgressDBHelper = new ProgressDBHelper(getApplicationContext());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so the service can only be started and cannot be bound.
		return null;
	}

	/***
	 * 初始化Sdk
	 */

	private void initSdk() {
		// enable data collection
		ShareWrapper.dataCollection(this);

		// If several cars are bound, the last matching one in array_cars wins; if none is bound,
		// null is passed to setSSID.
		String ssid = null;
		// 若有绑定车机，得到绑定车机的ssid
		for (Model_car model : UserInfo.getInstance().array_cars) {
			if (model.isBand.equals("1")) {
				ssid = model.devNo;
			}
		}
		ShareWrapper.setSSID(ssid);
		// create share sdk instance
		ShareWrapper.createInstance(getApplicationContext(), Build.MODEL, 3, true);
		ShareWrapper.getInstance().setLocalUser("oooooooo", 9, "abcdefg");
	}

	private void initSdkListener() {
		ShareWrapper.getInstance().addNetworkStatusListener(mNewworkListener);
		ShareWrapper.getInstance().addUserListener(mUserListener);
		ShareWrapper.getInstance().addSendListener(mSendCallback);
		ShareWrapper.getInstance().addReceiveListener(mDownLoadCallback);
	}

	/**
	 * 发送消息给fragment
	 */
	private void sendMessageToFrag(String action) {
		Intent it = new Intent(action);
		sendBroadcast(it);
	}

	private IntentFilter filter;

	/**
	 * 注册广播
	 */
	private void setReceive() {
		filter = new IntentFilter();
		// 监听网络的变化
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("progressfragment.start");
		filter.addAction(ATCAR_SEND_BACKSTAGE);
		// 刷新网络队列通知，文件队列中的个数
		filter.addAction(ATCAR_REFRESH_NETWORKLINE);
		registerReceiver(CarSendBroadcastReceiver, filter);
	}

	/**
	 * 监听网络变化及发送相关广播
	 */
	private BroadcastReceiver CarSendBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// Only a connected Wi-Fi network matters here. reConnect makes the success
				// broadcast fire once per scan, and setting isFindAp stops the pending 60-second
				// timeout from reporting a failure.
				if (wifiNetInfo.isConnected()) {
					// 如果没有连接上车机，在连接上本地wifi后，修改状态：连接上车机（已准备好发送）
					if ((!reConnect) && (ShareWrapper.getInstance().isConnected())) {
						sendMessageToFrag(ATCAR_CONNECT_CAR_SUCCESS);
						reConnect = true;
						isFindAp = true;
					}

					if (isSendBackStage) {
						sendInBackStart();
					}
				}
			} else if (intent.getAction().equals("progressfragment.start")) {
				// Starts a fresh scan: both flags are cleared so this scan can report success
				// again, and stopScanCountDown runs 60000 ms (one minute) later to end the scan if
				// no car was confirmed.
				if (ShareWrapper.getInstance()!=null) {
					Log.e("zzzz", "startscan");
					reConnect = false;
					isFindAp = false;
					ShareWrapper.getInstance().startScan(false);
					handler.postDelayed(new stopScanCountDown(), 60000);
				}
			} else if (intent.getAction().equals(ATCAR_SEND_BACKSTAGE)) {
				if (ShareWrapper.getInstance()!=null) {
					ShareWrapper.getInstance().startScan(false);
					isSendBackStage = true;
				}
			} else if (intent.getAction().equals(ATCAR_REFRESH_NETWORKLINE)) {
				// Counts the records still waiting to be sent and reports that count to the server
				// through refreshFileCount; a null list sends nothing.
				List<Model_progress> listInDb = mProgressDBHelper.getByStatus("等待发送");
				if (listInDb != null) {
					refreshFileCount(String.valueOf(listInDb.size()));
				}
			}
		}
	};

	/**
	 * 网络监听
	 */
	private INetworkStatusListener mNewworkListener = new INetworkStatusListener() {
		@Override
		public void onServerStatusChanged(boolean arg0) {

		}

		@Override
		public void onScanResult(List<Device> devices) {
			if (!isFirst) {
				sendMessageToFrag(ATCAR_FIND_CAR);
				isFirst = true;
			}
			// Every scanned device is checked against every car in array_cars, and an SSID that
			// equals a devNo triggers connectTo while the SDK is not yet connected, so one scan
			// result may try several matches.
			for (Device device : devices) {
				for (Model_car model_car : UserInfo.getInstance().array_cars) {
					if ((model_car.devNo.equals(device.getSSID())) && (!ShareWrapper.getInstance().isConnected())) {
						ShareWrapper.getInstance().connectTo(device);
						if (!isConnect) {
							sendMessageToFrag(ATCAR_CONNECT_CAR);
							isConnect = true;
						}
					}
				}
			}
		}

		@Override
		public void onScanFailed() {
			// A scan failure is reported to the UI as a failed car connection.
			sendMessageToFrag(ATCAR_CONNECT_CAR_FAIL);
		}

		@Override
		public void onClientStatusChanged(boolean arg0) {

		}

	};

	/**
	 * 用户Listener
	 */
	private IUserListener mUserListener = new IUserListener() {

		@Override
		public void onRemoteUserChanged(UserEventType arg0, com.lenovo.channel.UserInfo arg1) {
		}

		@Override
		public void onLocalUserChanged(UserEventType arg0, com.lenovo.channel.UserInfo arg1) {

		}
	};

	private IShareSendListener mSendCallback = new IShareSendListener() {

		@Override
		public void onStarted(ShareRecord arg0, long arg1) {
			// 发送文件开始
			isCountDown = false;
			// Clearing isCountDown above ends any running countdown at its next check, so
			// completion is not broadcast while a new transfer runs.
			if (isStart) {
				sendMessageToFrag(ATCAR_CONNECT_START);
				isStart = false;
			}
		}

		@Override
		public void onSent(Collection<ShareRecord> arg0) {

		}

		@Override
		public void onResult(ShareRecord record, boolean succeeded, TransmitException arg2) {
			// Only successful records are marked completed, by item id; failed ones keep their
			// status, but both kinds still start the completion countdown.
			if (succeeded) {
				mProgressDBHelper.setCompleted(record.getItem().getId());
			}
			handler.sendEmptyMessage(send_complete);
		}

		@Override
		public void onProgress(ShareRecord record, long total, long completed) {
			Log.e("zzzz", "在发送");
		}
	};

	private IShareReceiveListener mDownLoadCallback = new IShareReceiveListener() {

		@Override
		public void onResult(ShareRecord arg0, boolean arg1, TransmitException arg2, boolean arg3) {
		}

		@Override
		public void onReceived(Collection<ShareRecord> arg0) {

		}

		@Override
		public void onProgress(ShareRecord arg0, long arg1, long arg2) {
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes setReceive and initSdkListener; the SDK instance itself is left in place.
		unregisterReceiver(CarSendBroadcastReceiver);
		ShareWrapper.getInstance().removeNetworkStatusListener(mNewworkListener);
		ShareWrapper.getInstance().removeUserListener(mUserListener);
		ShareWrapper.getInstance().removeSendListener(mSendCallback);
		ShareWrapper.getInstance().removeReceiveListener(mDownLoadCallback);
	}

	/**
	 * 加载发送内容
	 */
	private List<ShareRecord.ItemShareRecord> loadContent(Context context, List<Model_progress> datas) {
		// Returns null for null input, or if anything in the loop or in createShareRecords throws.
		if (datas == null)
			return null;
		try {
			List<Pair<ContentType, String>> items = new ArrayList<Pair<ContentType, String>>();

			for (Model_progress data : datas) {
				// Records that lack an id or a file name are skipped.
				if (data.get_id() == null || data.getFileName() == null) {
					continue;
				}
				// Types 0, 1 and 2 map to MUSIC, VIDEO and PHOTO, each keyed by the record id as a
				// string; other types and records already marked as sent are left out. For
				// example, types 0, 2 and 5 with the type-2 record already sent yield a single
				// MUSIC pair.
				switch (data.getType()) {
				case 0:
					if (!data.getStatus().equals("发送成功"))
						items.add(new Pair<ContentType, String>(ContentType.MUSIC, "" + data.get_id()));
					break;
				case 1:
					if (!data.getStatus().equals("发送成功"))
						items.add(new Pair<ContentType, String>(ContentType.VIDEO, "" + data.get_id()));
					break;
				case 2:
					if (!data.getStatus().equals("发送成功"))
						items.add(new Pair<ContentType, String>(ContentType.PHOTO, "" + data.get_id()));
					break;
				}
			}

			return ShareWrapper.getInstance().createShareRecords(items);
		} catch (Exception e) {
		}
		return null;
	}

	private void sendInBackStart() {
		// Keeps the waiting records in sendLists and hands their share records to the SDK with a
		// null second argument; progress and results arrive through mSendCallback.
		sendLists = mProgressDBHelper.getByStatus("等待发送");
		List<ShareRecord.ItemShareRecord> item = loadContent(this, sendLists);
		ShareWrapper.getInstance().sendItems(item, null);
	}

	private void refreshFileCount(String count) {
		// The count goes to the server only when getConnectNetState reports a connection, and the
		// outcome comes back through hicarRecSuccess or hicarRecFail.
		if (getConnectNetState()) {
			Protocol_hicarRec _protocol = new Protocol_hicarRec().setDelete(this);
			_protocol.setData(count);
			Network network = new Network();
			network.send(_protocol, 1);
		}
	}

	@Override
	public void hicarRecSuccess() {
		// Posted to the handler so that the toast is shown on the main thread.
		handler.sendEmptyMessage(msg_hicarrec_success);
	}

	@Override
	public void hicarRecFail(String failedMsg) {
		handler.sendEmptyMessage(msg_hicarrec_fail);
	}

	/**
	 * 获取当前网络状态
	 * 
	 * @return boolean true为连接状态
	 */
	public boolean getConnectNetState() {
		boolean result = false;
		try {

			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			// Wi-Fi and mobile networks count only in the CONNECTED state, and any other available
			// type counts as connected. An exception leaves the result false.
			if (info != null && info.isAvailable()) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					// 检测WIFI网络状态
					NetworkInfo.State state = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
					// 如果当前wifi网络已经连接成功
					if (NetworkInfo.State.CONNECTED == state) {
						result = true;
					}
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					// 检测2G、3G网络
					NetworkInfo.State state = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
					// 如果当前移动网络已经连接成功
					if (NetworkInfo.State.CONNECTED == state) {
						result = true;
					}
				} else {
					// 其他类型的可用网络视为已连接
					result = true;
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
		return result;
	}

	private class countDownThread implements Runnable {

		@Override
		public void run() {
			// Ticks once per second, and onStarted clearing isCountDown ends the loop after the
			// current sleep. On the tenth tick the flag is cleared, the counter is reset and
			// send_stop is posted.
			while (isCountDown) {
				try {
					countdown++;
					Log.e("zzzz", String.valueOf(countdown));
					Thread.sleep(1000);
					if (countdown >= final_countDonw) {
						isCountDown = false;
						countdown = 0;
						handler.sendEmptyMessage(send_stop);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class stopScanCountDown implements Runnable {

		@Override
		public void run() {
			// Runs one minute after a scan request; if no car was confirmed in that time, the scan
			// is stopped and a connection failure is broadcast.
			if (!isFindAp && (ShareWrapper.getInstance() != null)) {
				ShareWrapper.getInstance().stopScan();
				sendMessageToFrag(ATCAR_CONNECT_CAR_FAIL);
			}

		}
	}

}
