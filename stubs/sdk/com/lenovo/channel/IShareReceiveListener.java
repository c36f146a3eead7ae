package com.lenovo.channel;

import com.lenovo.channel.exception.TransmitException;

import java.util.Collection;

/** Stand-in for the Lenovo share SDK's receive listener (not served): what a received record reports. */
public interface IShareReceiveListener {
	void onReceived(Collection<ShareRecord> records);

	void onProgress(ShareRecord record, long total, long completed);

	void onResult(ShareRecord record, boolean succeeded, TransmitException error, boolean last);
}
