/*
 * Two helpers: an MD5 hex digest, used for example as an image cache file name, and a guard that
 * stops visitors with a toast.
 */
package cn.fenvaza.dudu.tools;

import android.content.Context;
import android.widget.Toast;

import cn.fenvaza.dudu.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {

	/** MD5 加密，返回32位小写十六进制串 */
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so -1 prints as ff and not
				// ffffffff; %02x pads every byte to two digits, so 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these checked exceptions are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 访客提示注册并返回false，登录用户返回true */
	public static boolean getUserInfoState(Context context) {
		if (UserInfo.IsVisiter()) {
			Toast.makeText(context, context.getResources().getString(R.string.tip_visiter_register), Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
