package com.dalrira.serversdk.custom;

/**
 * 内置的服务器 CA 证书（PEM），CA_NAMES[i] 是 CA_CERTS[i] 的名称
 *
 * The one certificate is the back end's: here that of the stand-in back end in stubs/, the
 * self-signed CN=localhost certificate of the key pair in stubs/backend.jks.
 */
public class Config
{
	/**
	 * Replacing this certificate breaks HTTPS whenever RestClient is given an empty keystore path,
	 * as the test for a keystore path of "" shows.
	 */
	public static final String[] CA_NAMES = { "backend" };
	/**
	 * Each entry is one whole PEM block: header, newline-ended base64 lines, and footer. A new
	 * entry needs its name at the same index in CA_NAMES.
	 */
	public static final String[] CA_CERTS = {
		"-----BEGIN CERTIFICATE-----\n" +
		"MIIC6jCCAdKgAwIBAgIJAM9p1xYV2aiSMA0GCSqGSIb3DQEBCwUAMBQxEjAQBgNV\n" +
		"BAMTCWxvY2FsaG9zdDAgFw0yNjEyMTIxOTIxMjhaGA8yMTI2MTExODE5MjEyOFow\n" +
		"FDESMBAGA1UEAxMJbG9jYWxob3N0MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIB\n" +
		"CgKCAQEAn+mY0urVdNXreO9DiMJXo/t0gD1kYW3VsCtBkWU8bGZ0gM7+LRWoTUes\n" +
		"xKSlhNn3leyVrurQu2Xz6oQ++v+0HXZlPsvyYcRf3Wex3G70WF7GmDjkYLNpbYPa\n" +
		"IPbpy7QdFIKxcC6EC09F5+QenBiuEsypVvhMtZEXKrVvErqjGOQH64Mdt5leNxn0\n" +
		"tarcVpUVGSl6NrqB+HeomjwKzjJjtyG3DqkEDkygJ2SyiVi5NQLvh/qIoeJlePpY\n" +
		"U10q62RskdrgC8gChMkh4z6NvVBdgVgy5vL8yURxyhWks7fJ8NyOqznmsWGlxVPj\n" +
		"+soNkljQ1XHmhGWpXQLCkr/oRPIb8QIDAQABoz0wOzAdBgNVHQ4EFgQUkOcqesTK\n" +
		"EXZn81MbCMovlm+ZywcwGgYDVR0RBBMwEYIJbG9jYWxob3N0hwR/AAABMA0GCSqG\n" +
		"SIb3DQEBCwUAA4IBAQAs2+dLfUMB19XqaH6EsFL5+etxu9jDzjpGB7XsSx8t6y5W\n" +
		"Fc9YsuuHKiijDPy/K2X2F9n7rFgs6l+WCXXqqtqRGpVmthsi8OyvREf6ksCIRaBi\n" +
		"ZXpcXQLMh28GcbDkkiPEPM009jLvJ/sETdniWIwaEi8DVtA3lxDoJdLySl9ITTWr\n" +
		"FDOwNLEtL+QUGOP1Gk4rA8yrJZeGYBZHTt+n8w+kyzndT3Jp33GxcKTYMWMD4qyA\n" +
		"pIdiglD4ZbMj+TLQpxphuQXaCA7IGy4nTib4yROjsigtUKvxeEHUCRCRIn2EpZI3\n" +
		"b3KwCeHfSiX3ILOap6GRpfHDFqW+9nyrJ/Ls4kjr\n" +
		"-----END CERTIFICATE-----\n"
	};
}
