package com.dalrira.serversdk.custom;

/**
 * 内置的服务器 CA 证书（PEM），CA_NAMES[i] 是 CA_CERTS[i] 的名称
 */
public class Config
{
	public static final String[] CA_NAMES = {};
	public static final String[] CA_CERTS = {};
}
