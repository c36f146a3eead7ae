/*
 * Process-wide mutable holder for the logged-in user's session fields, reached through a lazily
 * created synchronized singleton. Callers read and write the public fields directly;
 * Network.IsLoginOut, for example, blanks the token.
 */
package cn.fenvaza.dudu.tools;

import cn.fenvaza.dudu.common.model.Model_car;

import java.util.ArrayList;

/**
 * 当前登录用户的信息（单例）
 */
public class UserInfo {
	private static UserInfo instance;

	public String token = "";
	public String nick_name = "";
	public String avatar_url = "";
	public int new_message_count = 0;
	public String gold_coin = "";
	public String active_car_id = "";
	public String active_car_card = "";
	public String isSign = "";
	public String username = "";
	public String password = "";
	public String user_id = "";
	public String user_mobile = "";
	/**
	 * IsVisiter reads this flag; while it is true, Tools.getUserInfoState shows the register toast
	 * and returns false.
	 */
	public boolean bVisiter = false;
	public ArrayList<Model_car> array_cars = new ArrayList<Model_car>();

	public static synchronized UserInfo getInstance() {
		if (instance == null) {
			instance = new UserInfo();
		}
		return instance;
	}

	/** 是否为访客登录 */
	public static boolean IsVisiter() {
		return getInstance().bVisiter;
	}
}
