/*
 * Contract for each HTTP command. A subclass returns its full URL, builds the request body with
 * packageProtocol() and handles the reply text with parseProtocol(). The subclasses shown append
 * their command name to URL.
 */
package cn.fenvaza.dudu.common.protocol;

/**
 * 网络请求Http协议的基础类
 * 
 *
 */
public abstract class ProtocolBase {

	/** 服务器地址 */
	 final static String URL = "http://api.service.example:151/NewVehicle/";
	 final static String URL3 = "http://dev.service.example:38400/AppApi/";
	 final static String URL4 = "http://test.service.example:47129/NewVehicle/";

	/**
	 * 获取完整的URL
	 */
	public abstract String getUrl();

	/*--------------------------------------------具体协议实现类实现的方法----------------------------------------*/
	
	/**
	 * 封装成需要向服务器发送的协议数据
	 * 
	 * @return 封装后的协议数据
	 */
	public abstract String packageProtocol();

	/**
	 * 解析服务器回传的数据
	 * 
	 * @param strResponse
	 *            服务器回传的数据
	 * @return 返回解析后的结果
	 */
	public abstract boolean parseProtocol(String strResponse);
}
