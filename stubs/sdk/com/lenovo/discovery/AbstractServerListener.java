package com.lenovo.discovery;

import java.util.List;

/** Stand-in for the Lenovo share SDK's server listener base (not served): ignores all but what it overrides. */
public abstract class AbstractServerListener implements INetworkStatusListener {
	public void onScanResult(List<Device> devices) {
	}

	public void onScanFailed() {
	}

	public void onServerStatusChanged(boolean started) {
	}

	public void onClientStatusChanged(boolean connected) {
	}
}
