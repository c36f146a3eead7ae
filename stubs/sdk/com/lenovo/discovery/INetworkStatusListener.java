package com.lenovo.discovery;

import java.util.List;

/** Stand-in for the Lenovo share SDK's network listener (not served): scans and the receiving server. */
public interface INetworkStatusListener {
	void onScanResult(List<Device> devices);

	void onScanFailed();

	void onServerStatusChanged(boolean started);

	void onClientStatusChanged(boolean connected);
}
