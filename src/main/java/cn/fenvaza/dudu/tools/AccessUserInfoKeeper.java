/*
 * Writes the user's login fields to a private preferences file, and can wipe that file entirely.
 */
package cn.fenvaza.dudu.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存登录信息
 */
public class AccessUserInfoKeeper {
	static final String PREFERENCES_NAME = "dudu_userinfo";

	public static void writeUserInfo(Context context, UserInfo userInfo) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("username", userInfo.username);
		editor.putString("password", userInfo.password);
		editor.putString("token", userInfo.token);
		editor.putString("user_id", userInfo.user_id);
		// commit writes synchronously, so the caller blocks until the file is saved.
		editor.commit();
	}

	public static void clearUserInfo(Context context) {
		// clear removes every key in this preferences file, not just the four that writeUserInfo
		// stores.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
