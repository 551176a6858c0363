/*
 * Stand-in for the back end that RestClient talks to, which can't be had here. It serves on
 * localhost, on a free port, over HTTP or, given a JKS keystore (password changeit), HTTPS.
 * It checks each request's sign as the back end must, answers 403 when the sign is missing or
 * wrong, and otherwise answers with a JSON object made from the request, gzipped when the
 * request accepts gzip.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class BackEnd
{
	/** The key that RestClient.calcHmac signs with. */
	private static final String HMAC_KEY = "HMAC_KEY_PLACEHOLDER";

	private final HttpServer server;
	private final String baseUrl;

	/**
	 * Starts the stand-in: over HTTP when key_store is null, else over HTTPS with the key in that
	 * JKS file.
	 */
	public BackEnd(String key_store) throws Exception
	{
		InetSocketAddress address = new InetSocketAddress("localhost", 0);
		if( key_store == null )
		{
			server = HttpServer.create(address, 0);
		}
		else
		{
			char[] password = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			try( InputStream in = new FileInputStream(key_store) )
			{
				ks.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(address, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ctx));
			server = https;
		}
		server.createContext("/", this::handle);
		server.start();
		baseUrl = (key_store == null ? "http" : "https") + "://localhost:" + server.getAddress().getPort();
	}

	public String baseUrl()
	{
		return baseUrl;
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		String method = ex.getRequestMethod();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int signAt = query == null ? -1 : query.lastIndexOf("&sign=");
		if( signAt < 0 || !hmac(query.substring(0, signAt) + ("POST".equals(method) ? body : ""))
				.equals(query.substring(signAt + "&sign=".length())) )
		{
			ex.sendResponseHeaders(403, -1);
			ex.close();
			return;
		}

		String acceptEncoding = ex.getRequestHeaders().getFirst("Accept-Encoding");
		boolean gzip = acceptEncoding != null && acceptEncoding.contains("gzip");
		byte[] out;
		try
		{
			JSONObject params = new JSONObject();
			for( String pair : query.substring(0, signAt).split("&") )
			{
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
			JSONObject answer = new JSONObject();
			answer.put("method", method);
			answer.put("path", ex.getRequestURI().getPath());
			answer.put("params", params);
			if( !body.isEmpty() )
			{
				answer.put("body", new JSONObject(body));
			}
			answer.put("host", ex.getRequestHeaders().getFirst("Host"));
			answer.put("gzip", gzip);
			out = answer.toString().getBytes(StandardCharsets.UTF_8);
		}
		catch( JSONException e )
		{
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}

		if( gzip )
		{
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			try( GZIPOutputStream zip = new GZIPOutputStream(packed) )
			{
				zip.write(out);
			}
			out = packed.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try( OutputStream os = ex.getResponseBody() )
		{
			os.write(out);
		}
	}

	private static String hmac(String text) throws IOException
	{
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			StringBuilder hex = new StringBuilder();
			for( byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8)) )
			{
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch( Exception e )
		{
			throw new IOException(e);
		}
	}
}
