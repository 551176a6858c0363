/*
 * Runs RestClient's four verbs synchronously against a local HTTPS BackEnd and prints each JSON
 * answer. It then makes one asynchronous GET and waits for its callback. The server is stopped in
 * finally, even when a call throws.
 */
package com.dalrira.serversdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackEnd;

import com.dalrira.serversdk.custom.RestClient;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A short caller of RestClient, run in Robolectric against the stand-in back end over HTTPS:
 * mvn -B test -Dtest=RestClientExample
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientExample
{
	@Test
	public void run() throws Exception
	{
		BackEnd backEnd = new BackEnd("stubs/backend.jks");
		try
		{
			// With an empty keystore path, the client is expected to trust the HTTPS server
			// through Config's built-in certificate.
			RestClient client = new RestClient("", null, new String[] { backEnd.baseUrl() });
			Map<String, String> params = new LinkedHashMap<>();
			params.put("user", "Li Wei");
			params.put("page", "1");

			System.out.println(client.Get("users", params, null));
			System.out.println(client.Post("users", params, new JSONObject().put("name", "Li Wei"), null));
			System.out.println(client.Put("users/7", params, new JSONObject().put("name", "Wu Fang"), null));
			System.out.println(client.Delete("users/7", params, null));

			AtomicBoolean done = new AtomicBoolean();
			client.Get("users", params, res -> {
				System.out.println(res);
				done.set(true);
			});
			// The callback is delivered on Robolectric's paused main looper, so it runs only when
			// the looper is idled here; this loop has no time limit.
			while( !done.get() )
			{
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		}
		finally
		{
			backEnd.stop();
		}
	}
}
