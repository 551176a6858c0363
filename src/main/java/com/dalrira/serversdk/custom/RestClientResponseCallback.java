package com.dalrira.serversdk.custom;

import org.json.JSONObject;

/**
 * 异步请求结果回调
 *
 * RestClient 在主线程调用 resHandler，参数为服务器回复的 json，失败时为 null。
 */
public interface RestClientResponseCallback
{
	/**
	 * The argument is null on every failure, so check it before use.
	 */
	void resHandler(JSONObject response);
}
