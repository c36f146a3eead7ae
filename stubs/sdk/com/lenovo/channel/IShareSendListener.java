package com.lenovo.channel;

import com.lenovo.channel.exception.TransmitException;

import java.util.Collection;

/** Stand-in for the Lenovo share SDK's send listener (not served): what a sent record reports. */
public interface IShareSendListener {
	void onSent(Collection<ShareRecord> records);

	void onStarted(ShareRecord record, long total);

	void onProgress(ShareRecord record, long total, long completed);

	void onResult(ShareRecord record, boolean succeeded, TransmitException error);
}
