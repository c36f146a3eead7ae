/*
 * Callback interface that a page implements to learn whether a data-plan purchase succeeded or
 * failed.
 */
package cn.fenvaza.dudu.common.protocol;

/**
 * @describe 购买流量套餐的回调（页面只用到这个接口）
 */
public class Protocol_buyPhoneCard {

	public interface Protocol_buyPhoneCardDelegate {
		void buyPhoneCardSuccess(String msg);

		void buyPhoneCardFailed(String error);
	}

}
