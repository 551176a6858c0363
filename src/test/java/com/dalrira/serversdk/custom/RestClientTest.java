/*
 * Exercises RestClient end to end against the local BackEnd, which answers 403 to unsigned or
 * wrongly signed requests and otherwise echoes back, as JSON, the method, path, decoded params,
 * body, Host header and gzip use. Sync calls must return that echo or null. Async calls must
 * return null at once and deliver through the callback on the main looper, which the tests idle
 * themselves. The failover tests fix the order in which successive calls pick base URLs.
 */
package com.dalrira.serversdk.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackEnd;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest
{
	/**
	 * A new BackEnd is created before each test, so ports and server state don't carry over
	 * between tests.
	 */
	private BackEnd backEnd;

	@Before
	public void startBackEnd() throws Exception
	{
		// A null key store gives a plain HTTP server; the HTTPS test starts its own.
		backEnd = new BackEnd(null);
	}

	@After
	public void stopBackEnd()
	{
		backEnd.stop();
	}

	private RestClient client(String... baseUrls) throws Exception
	{
		return new RestClient("", null, baseUrls);
	}

	private static Map<String, String> params(String... keysAndValues)
	{
		Map<String, String> map = new LinkedHashMap<>();
		// Takes key, value pairs: params("a", "1", "b", "2") gives {a=1, b=2} in that order,
		// because LinkedHashMap keeps insertion order; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for( int i = 0; i < keysAndValues.length; i += 2 )
		{
			map.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static String deadUrl() throws Exception
	{
		// Port 0 lets the OS pick a free port; the socket closes when the try block returns, so
		// the URL names a port with no listener and connecting to it is expected to fail.
		try( ServerSocket socket = new ServerSocket(0) )
		{
			return "http://localhost:" + socket.getLocalPort();
		}
	}

	@Test
	public void getSignsEncodedParamsAndParsesTheAnswer() throws Exception
	{
		// The non-ASCII name checks that the client's encoding and the back end's URLDecoder give
		// back the same text.
		JSONObject res = client(backEnd.baseUrl()).Get("users/7", params("name", "Zoë Li", "page", "2"), null);

		assertEquals("GET", res.getString("method"));
		assertEquals("/users/7", res.getString("path"));
		assertEquals("Zoë Li", res.getJSONObject("params").getString("name"));
		assertEquals("2", res.getJSONObject("params").getString("page"));
	}

	@Test
	public void postSignsItsBodyAndPutSendsItsBodyUnsigned() throws Exception
	{
		// The trailing slash on the base URL must still give a request the back end accepts; the
		// back end puts only the POST body into the HMAC, so both calls succeeding shows each body
		// is signed or left out as needed.
		RestClient client = client(backEnd.baseUrl() + "/");
		JSONObject post = client.Post("items", params("id", "1"), new JSONObject("{\"title\":\"été\"}"), null);
		JSONObject put = client.Put("items", params("id", "1"), new JSONObject("{\"n\":3}"), null);

		assertEquals("POST", post.getString("method"));
		assertEquals("été", post.getJSONObject("body").getString("title"));
		assertEquals("PUT", put.getString("method"));
		assertEquals(3, put.getJSONObject("body").getInt("n"));
	}

	@Test
	public void deleteReachesTheBackEnd() throws Exception
	{
		JSONObject res = client(backEnd.baseUrl()).Delete("items/1", params("id", "1"), null);

		assertEquals("DELETE", res.getString("method"));
		assertEquals("/items/1", res.getString("path"));
	}

	@Test
	public void asyncCallsRunTheCallbackOnTheMainThread() throws Exception
	{
		List<JSONObject> answers = new ArrayList<>();
		List<Thread> threads = new ArrayList<>();
		RestClientResponseCallback cb = res -> { answers.add(res); threads.add(Thread.currentThread()); };
		RestClient client = client(backEnd.baseUrl());

		// An async call returns null at once; its answer arrives only through cb.
		assertNull(client.Get("a", params("k", "v"), cb));
		assertNull(client.Post("a", params("k", "v"), new JSONObject(), cb));
		assertNull(client.Put("a", params("k", "v"), new JSONObject(), cb));
		assertNull(client.Delete("a", params("k", "v"), cb));
		// The dead URL makes this fifth callback receive null instead of an answer.
		assertNull(client(deadUrl()).Get("a", params("k", "v"), cb));
		long deadline = System.currentTimeMillis() + 20000;
		// Posted callbacks run only when the main looper is idled here; the 20 second deadline
		// ends the loop if an answer never comes, leaving the size assertion to fail.
		while( answers.size() < 5 && System.currentTimeMillis() < deadline )
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		assertEquals(5, answers.size());
		List<String> methods = new ArrayList<>();
		for( int i = 0; i < 5; i++ )
		{
			assertEquals(Looper.getMainLooper().getThread(), threads.get(i));
			methods.add(answers.get(i) == null ? null : answers.get(i).getString("method"));
		}
		// Callbacks can complete in any order, so only the set of methods is compared, with null
		// for the dead-URL call.
		assertTrue(methods.containsAll(Arrays.asList("GET", "POST", "PUT", "DELETE", null)));
	}

	@Test
	public void eachKindOfFailureGivesNullAndMovesToTheNextUrlRoundRobin() throws Exception
	{
		// Answers 200 with an HTML page, a reply that reaches the client but isn't JSON.
		HttpServer notJson = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		notJson.createContext("/", ex -> {
			byte[] page = "<html>maintenance</html>".getBytes();
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		notJson.start();
		try
		{
			RestClient client = client(backEnd.baseUrl() + "/primary", deadUrl(),
					"http://localhost:" + notJson.getAddress().getPort());

			// No params means no sign, which the back end refuses with 403.
			assertNull(client.Get("r", null, null));
			// Second URL has no listener, so the connection fails and the client is expected to
			// move on.
			assertNull(client.Get("r", params("k", "v"), null));
			// Third URL returns HTML, so parsing fails.
			assertNull(client.Get("r", params("k", "v"), null));
			// After the third URL the choice wraps back to the first, which now succeeds because
			// the params are signed.
			assertEquals("/primary/r", client.Get("r", params("k", "v"), null).getString("path"));
		}
		finally
		{
			notJson.stop(0);
		}
	}

	@Test
	public void primaryIsRetriedOncePer300UnitsWhileOnABackup() throws Exception
	{
		RestClient client = client(backEnd.baseUrl() + "/primary", backEnd.baseUrl() + "/backup");
		// The unsigned call fails on primary, which moves the next call to backup.
		assertNull(client.Get("r", null, null));
		assertEquals("/backup/r", client.Get("r", params("k", "v"), null).getString("path"));

		Field lastRetryTime = RestClient.class.getDeclaredField("lastRetryTime");
		lastRetryTime.setAccessible(true);
		// Moving lastRetryTime 300 units into the past makes the retry interval look elapsed
		// without waiting; the next call is then expected to try primary once, and the one after
		// to stay on backup.
		lastRetryTime.setLong(client, lastRetryTime.getLong(client) - 300);

		assertEquals("/primary/r", client.Get("r", params("k", "v"), null).getString("path"));
		assertEquals("/backup/r", client.Get("r", params("k", "v"), null).getString("path"));
	}

	@Test
	public void httpsTrustsConfigsCertificateAndAKeystoreFile() throws Exception
	{
		BackEnd https = new BackEnd("stubs/backend.jks");
		try
		{
			String[] urls = { https.baseUrl() };
			// With an empty keystore path the client must trust Config's built-in certificate; the
			// second client trusts the same server through the JKS file instead.
			assertEquals("GET", new RestClient("", null, urls).Get("r", params("k", "v"), null).getString("method"));
			assertEquals("GET", new RestClient("stubs/backend.jks", null, urls).Get("r", params("k", "v"), null)
					.getString("method"));
		}
		finally
		{
			https.stop();
		}
	}

	@Test
	public void hostHeaderIsSentAndGzipAnswerIsUnpacked() throws Exception
	{
		JSONObject res = new RestClient("", "api.backend.test", new String[] { backEnd.baseUrl() })
				.Get("r", params("k", "v"), null);

		assertEquals("api.backend.test", res.getString("host"));
		// A true gzip means the client sent Accept-Encoding gzip and still parsed the compressed
		// reply, because getBoolean reads from the decoded JSON.
		assertTrue(res.getBoolean("gzip"));
	}

	@Test
	public void debugLogsUrlsBodiesAndAnswersUnderTheTagAndEmptyParamsAddNoQuery() throws Exception
	{
		RestClient client = client(backEnd.baseUrl());
		client.setDebugTag("BackEndTest");
		client.enableDebug(true);
		client.Post("items", params("id", "1"), new JSONObject("{\"a\":1}"), null);
		client.Get("plain", new LinkedHashMap<String, String>(), null);

		List<String> messages = new ArrayList<>();
		for( ShadowLog.LogItem item : ShadowLog.getLogsForTag("BackEndTest") )
		{
			messages.add(item.msg);
		}
		// The POST logs its URL, then its body, then its answer; only the URL's prefix is compared
		// because the sign varies with the key.
		String url = backEnd.baseUrl() + "/items?id=1&sign=";
		assertTrue(messages.get(0).startsWith("Post Url Sync: " + url));
		assertEquals("Post Data Sync: {\"a\":1}", messages.get(1));
		assertTrue(messages.get(2).startsWith("Post Reponse: {"));
		// An empty params map adds no query string; the back end refuses this unsigned call, but
		// its URL is still logged first.
		assertEquals("Get Url Sync: " + backEnd.baseUrl() + "/plain", messages.get(3));
	}
}
