package com.duowan.client.proxy.result;

/**
 * SDK结果回调, SdkManager 通过它把 init/login/logout/pay/exit 等结果交给游戏
 */
public interface IResultNotifier {

	/**
	 * 结果返回, 按 result.category 区分
	 */
	void onResult(Result result);

	/**
	 * SDK要求游戏强制登出
	 */
	void forceLogout();
}
