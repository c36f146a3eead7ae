/*
 * Immutable pair, set only in the constructor, holding one send-queue time and its comma-joined
 * file-id string.
 */
package cn.fenvaza.dudu.common.model;

/** 发送队列的一个时间分组：时间及其文件id（"id1,id2,"） */
public class Model_atcar_time {
	private String atcarTime;
	private String fileIds;

	public Model_atcar_time(String atcarTime, String fileIds) {
		this.atcarTime = atcarTime;
		this.fileIds = fileIds;
	}

	public String getAtcarTime() {
		return atcarTime;
	}

	public String getFileIds() {
		return fileIds;
	}
}
