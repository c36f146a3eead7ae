/*
 * One file in the send queue, observable so views can follow its progress. Every field except
 * downloadSize is set only in the constructor. downloadSize changes through setDownloadSize, which
 * notifies no one, or through onProgress, which marks the object changed and notifies observers
 * with EventElement.PROGRESS.
 */
package cn.fenvaza.dudu.common.model;

import java.util.Observable;

/**
 * 车机发送队列中的一个文件：type 0音乐 1视频 2图片 3文件 4文件夹，status "等待发送"/"发送成功"。
 */
public class Model_progress extends Observable {
	public enum EventElement { PROGRESS }

	private String _id;
	private String fileName;
	private String url;
	private int type;
	private String status;
	private long size;
	private long downloadSize;

	public Model_progress(String _id, String fileName, String url, int type, String status, long size, long downloadSize) {
		this._id = _id;
		this.fileName = fileName;
		this.url = url;
		this.type = type;
		this.status = status;
		this.size = size;
		this.downloadSize = downloadSize;
	}

	public String get_id() {
		return _id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public long getSize() {
		return size;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	/** 发送进度（completed/total）换算成本文件已发送的字节数，并通知观察者 */
	public void onProgress(long total, long completed) {
		// Example: total 200, completed 50 and size 4000 give 1000 bytes; a total of 0 keeps the
		// old downloadSize yet still notifies.
		if (total > 0)
			downloadSize = (long) ((double) completed / total * size);
		// Observable ignores notifyObservers unless setChanged was called first.
		setChanged();
		notifyObservers(EventElement.PROGRESS);
	}
}
