/*
 * Bundles the callback, the connection and the outgoing text of one asynchronous request, so they
 * travel together.
 */
package com.dalrira.serversdk.custom;

import java.net.HttpURLConnection;

/**
 * 异步请求的上下文：回调、连接，以及要发送的数据（请求完成后存放服务器回复）
 */
class AsyncHandler
{
	RestClientResponseCallback cb;
	HttpURLConnection con;
	String dataOut;

	AsyncHandler(RestClientResponseCallback cb, HttpURLConnection con, String dataOut)
	{
		this.cb = cb;
		this.con = con;
		this.dataOut = dataOut;
	}
}
