/*
 * Serializable notification whose string fields all start empty, so rows never show null from
 * defaults.
 */
package cn.fenvaza.dudu.common.model;

import java.io.Serializable;

/**
 * 消息通知
 */
public class ModelNotification implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id = "";
	public String title = "";
	public String time = "";
	public String content = "";
	public String url = "";
	public String type = "";
}
