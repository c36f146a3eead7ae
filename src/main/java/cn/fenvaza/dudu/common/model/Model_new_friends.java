/*
 * Friend request row holding an int head image value and a display name.
 */
package cn.fenvaza.dudu.common.model;

/**
 * 新的朋友（好友请求）
 */
public class Model_new_friends {
	public int imgHead;
	public String name;

	public Model_new_friends(int imgHead, String name) {
		this.imgHead = imgHead;
		this.name = name;
	}
}
