/*
 * Sends signed HTTP requests to one of several base URLs and turns the JSON replies into
 * JSONObject values, either on the calling thread or on a shared thread pool with a callback. Each
 * public verb method first builds a connection through initConnection, which picks the base URL,
 * appends the query parameters and an HmacSHA1 signature, and applies the TLS trust that the
 * constructor set up. The internal methods then write any body and read the reply through
 * internalReadResponse. A null or unparsable reply in either mode calls tryNextBaseUrl, so the
 * base-URL index and the retry time are state shared by every request.
 */
package com.dalrira.serversdk.custom;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * rest 请求
 *	
 * RestClient Class用于发送RESTful服务请求和处理响应。所有的Server Side Rest请求 
 * 都用此类来发送。
 * RestClient Class 提供各种 REST 请求标准操作方法。例如 Get() , Post(), Put() 和 Delete()。
 * 方法如果提供 RestClientResponseCallback 的引用，发送异步请求;
 * 如果 RestClientResponseCallback 为 null，发送同步请求。
 * 异步请求结果通过回调返回，同步请求结果由函数返回值返回。
 * 注意 Get(), Put(), Post() 和 Delete() 这四个方法的引用参数 params 是会自动加到
 * URL后边的，并参与签名计算。Post() 发送的数据放在 HTTP 请求 Body 里，也会
 * 作为签名计算的一部分；Put() 发送的数据放在 HTTP 请求 Body 里，不参与签名。
 * 
 * 异步方式： 提供对应的 async_handler
 * 同步方式： 不提供 async_handler
 * 
 */
public class RestClient
{
	/**
	 * 处理http请求结果的异步handler  
	 *	
	 */
	class HttpWorker extends AsyncTask<AsyncHandler, Integer, AsyncHandler> 
	{

		/**
		 * 后台处理http请求，只处理第一个handler
		 */
		@Override
		protected AsyncHandler doInBackground(AsyncHandler... paras) 
		{
		    // Only the first handler is processed, because the loop body returns on its first
		    // pass; an empty argument list falls through to null. The method is read back from the
		    // connection, so Get relies on HttpURLConnection defaulting to GET.
		    for(AsyncHandler query : paras)
		    {
		    	String res = null;
		    	String method = query.con.getRequestMethod();
		    	if( method.equals("GET") )
		    	{
		    		res = internalGet(query.con);
		    	}
		    	else if( method.equals("PUT") )
		    	{
		    		res = internalPut(query.con, query.dataOut);
		    	}
		    	else if( method.equals("POST") )
		    	{
		    		res = internalPost(query.con, query.dataOut);
		    	}
		    	else if( method.equals("DELETE") )
		    	{
		    		res = internalDelete(query.con);
		    	}

		    	// The reply text replaces the request body in the same handler, and onPostExecute
		    	// reads it from there; an unrecognised method leaves it null.
		    	query.dataOut = res;
		    	return query;
		    }
		    return null;
		}
		
        /**
		 * 后台处理http请求完成后的通知
		 *
		 *
		 * @param:result 封装http处理结果的handler
		 */
		@Override
		protected void onPostExecute(AsyncHandler result)
		{
			if( result == null )
			{
				Log.i(TAG, "Null Result Input");
				return;
			}
			
			JSONObject jsobj = null;
			if( result.dataOut != null )
			{
				try 
				{
					jsobj  = new JSONObject(result.dataOut);
				} 
				catch (JSONException e) 
				{
					Log.i(TAG, "Parse Response To Json Failed: ");
				}
			}
			
			// This mirrors the synchronous path: a missing or non-JSON reply moves to the next
			// base URL before the callback runs.
			if( jsobj == null )
			{
				tryNextBaseUrl();
			}
			
			// Once a handler exists the callback always runs, and it receives null on failure.
			result.cb.resHandler(jsobj);		
		}
	}
	
	private String TAG = "SDKRestClient";

	private boolean debugEnable = false;
	private String[] restBaseUrl;
	private String hostHeader = null;
	/**
	 * initConnection reads this without locking; volatile makes writes from tryNextBaseUrl visible
	 * to pool threads.
	 */
	private volatile int curUrlIndex = 0;  //当前使用的Base Url下标，0为主地址
	/**
	 * Stored in units of 1024 ms (currentTimeMillis shifted right by 10), not in seconds.
	 */
	private volatile long lastRetryTime = 0; //上次尝试主地址的时间戳，用于控制轮询策略
	private SSLContext context = null;
	/**
	 * Static, so every RestClient instance shares these 20 threads; further async requests wait in
	 * the pool's queue.
	 */
	private static ExecutorService exec = Executors.newFixedThreadPool(20);
	
	/**
	 * 切换Base Url 轮询策略
	 */
	private synchronized void tryNextBaseUrl()
	{
		//切换到下一个Base Url，循环轮询
		if( curUrlIndex == 0 )
		{
			lastRetryTime = (System.currentTimeMillis()>>10); //主URL访问失败，记录时间
		}
		// Example with three base URLs: a failure at index 0 records the time and moves to 1, then
		// 1 moves to 2, and 2 wraps to 0. With a single URL the index stays 0 and only the time is
		// updated.
		curUrlIndex = (curUrlIndex+1) % restBaseUrl.length;
	}

	public void setDebugTag(String newtag)	
	{
		TAG = newtag;
	}

	public void enableDebug(boolean enable)
	{
		// When enabled, full URLs, request bodies and replies are written to the log.
		debugEnable = enable;
	}
	
	/**
	 * 构造函数：初始化rest调用支持信息
	 *	
	 * @param：key_store 客户端证书存储文件
	 * @param：host_header 需要指定的Host字段
	 * @param：base_urls  服务器URL
	 */
	public RestClient(String key_store, String host_header, String[] base_urls) throws Exception
	{
		// The array is kept by reference, and nothing checks that it is non-empty before
		// initConnection indexes it.
		restBaseUrl = base_urls;
		curUrlIndex = 0;
		hostHeader = host_header;

		// The trust source is chosen in this order: a key store file if a path is given, else the
		// embedded CA list, else nothing. In the last case context stays null and HTTPS keeps the
		// platform's default socket factory. key_store must be non-null because isEmpty is called
		// on it.
		if( ! key_store.isEmpty() )
		{
			// The platform's default type: BKS on Android, which has no JKS. On a JVM it is PKCS12,
			// which also reads JKS files.
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());	
            InputStream in = null;
			try
			{
                in = new FileInputStream(key_store);
				// The stream is closed in finally even when loading throws.
				ks.load(in, "changeit".toCharArray());
			}
			finally
			{
				if( in != null )
				{
                	in.close();
				}
			}

			String algorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
			tmf.init(ks);

			SSLContext ctx = SSLContext.getInstance("TLS");
			// Only trust managers come from the store; null key managers mean no client
			// certificate is presented.
			ctx.init(null, tmf.getTrustManagers(), null);

			context = ctx;
		}
		else if( Config.CA_CERTS.length != 0 )
		{
			// Load CAs from the embedded certificate strings
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			String keyStoreType = KeyStore.getDefaultType();
			KeyStore keyStore = KeyStore.getInstance(keyStoreType);
			keyStore.load(null, null);

			for( int i = 0; i < Config.CA_CERTS.length; i++ )
			{
				// Each entry is parsed as X.509 text, with bytes taken in the platform default
				// charset.
				InputStream caInput = new ByteArrayInputStream(Config.CA_CERTS[i].getBytes());
				Certificate ca;
				try
				{
					ca = cf.generateCertificate(caInput);
				}
				finally
				{
					caInput.close();
				}
				//证书别名：名称加hash值
				Log.i(TAG, Config.CA_NAMES[i] + ca.hashCode());
				// CA_NAMES is indexed in step with CA_CERTS, so it needs at least as many entries.
				// The hash suffix keeps aliases distinct when names repeat.
				keyStore.setCertificateEntry(Config.CA_NAMES[i] + ca.hashCode(), ca);
			}

			// Create a TrustManager that trusts the CAs in our KeyStore
			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
			tmf.init(keyStore);

			// Create an SSLContext that uses our TrustManager
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, tmf.getTrustManagers(), null);
			
			context = ctx;
		}
	}
	
	private String byteArrayToHexString(byte[] b)
	{
		StringBuffer buf = new StringBuffer();
		for( int i = 0; i < b.length; i++ )
		{
			// Each byte becomes exactly two lowercase hex digits: 0x0A masks to 10 and is padded
			// to "0a", and 0xFF becomes "ff". A 20-byte HmacSHA1 result therefore gives 40
			// characters.
			int curCode = b[i] & 0xff;
			if( curCode < 16 )
			{
				buf.append("0");
			}
			buf.append(Integer.toHexString(curCode));
		}
		return buf.toString();
	}

	/**
	 * 使用HmacSHA1计算网址签名
	 *	
	 */
	private String calcHmac(String str) throws Exception
	{
		byte[] key = "HMAC_KEY_PLACEHOLDER".getBytes();
		Mac mac = Mac.getInstance("HmacSHA1");

		SecretKeySpec sk = new SecretKeySpec(key, mac.getAlgorithm());
		mac.init(sk);

		// The key and the message both use the platform default charset, so the server must hash
		// the same bytes.
		byte[] result = mac.doFinal(str.getBytes());

		return byteArrayToHexString(result);
	}

	private HttpURLConnection initConnection(String resource_url, Map<String, String> params)
	{
		// This overload is for requests with no signed body; Get, Put and Delete use it.
		return initConnection(resource_url, params, null);
	}

	/**
	 * 构造 HttpURLConnection 对象 
	 *	
	 * 构造Rest服务器URL和签名，并创建connection对象
	 *
	 * @input：resource_url: 功能URL及其后的参数
	 * @input：params：QUERY_STRING形式的额外参数，它们将使用'&'拼接到resource_url后，参数值使用Utf8做URL编码
	 * @input：bodyString：非null时参与签名计算
	 */
	private HttpURLConnection initConnection(String resource_url, Map<String, String> params, String bodyString)
	{
		//获取当前url，和服务器切换逻辑对应
		//当前不是主URL且距上次尝试主URL约5分钟以上时，切回主URL
		int curIndex = curUrlIndex;
		// Shifting by 10 divides by 1024, so the 300 below is about 307 seconds.
		long curTime = (System.currentTimeMillis()>>10);
		HttpURLConnection ret = null;
		if( curIndex > 0 )
		{
			// While on a backup URL, at most one request per window probes the primary. Only the
			// local index is reset, and curUrlIndex still points at the backup, so later requests
			// keep using the backup until the next window. If the probe fails, tryNextBaseUrl
			// advances from the backup index.
			if( curTime >= (lastRetryTime + 300 ) )
			{
				curIndex = 0;
				lastRetryTime = curTime;
			}
		}
		
		StringBuilder url_str = new StringBuilder(restBaseUrl[curIndex]);
		if( restBaseUrl[curIndex].endsWith("/") == false )
		{
			url_str.append("/");
		}
		
		url_str.append(resource_url);
		
		//根据param构造URL
		boolean first = true;
		int sign_start = -1;
		int sign_end = -1;
		if( params != null )
		{
			// Entries are appended in the map's iteration order, and the signature covers them in
			// that same order, so the server must hash the query exactly as it was sent.
			for(Map.Entry<String, String> entry : params.entrySet())
			{
				if( first )
				{
					url_str.append("?");
					//记录签名域的起始及结束位置
					sign_start = url_str.length();
					first = false;
				}
				else
				{
					url_str.append("&");
				}
				
				url_str.append(entry.getKey());
				url_str.append("=");

				try
				{
		         	url_str.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
				catch(UnsupportedEncodingException e)
				{
		         	// On failure the key and "=" stay in the URL with no value.
		         	Log.i(TAG, "UrlEncode param to UTF-8 Failed");
				}
			}
			
			// Example: {a:"1", b:"x y"} gives "?a=1&b=x+y" and the signed text "a=1&b=x+y", with
			// the body string appended for Post, followed by "&sign=" and 40 hex characters.
			sign_end = url_str.length();
			//params非空时计算sign
			String sign_str = null;
			// An empty map leaves sign_start at -1, so no "?" and no sign parameter are added; a
			// null map behaves the same way.
			if( sign_start >= 0 )
			{
				try
				{
					if( bodyString == null )
					{
						//url里提交的数据参与签名
						sign_str = calcHmac(url_str.substring(sign_start, sign_end));
					}
					else
					{
						//发送的数据参与签名
		            	sign_str = calcHmac(url_str.substring(sign_start, sign_end) + bodyString);
					}
		        }
		        catch(Exception e)
		        {
		            Log.i(TAG, "Calc Url Sign Failed: ");
		            // A signing failure returns null before any connection is opened, and the
		            // public callers then return null without switching base URL.
		            return ret;
		        }
				url_str.append("&sign=");
				url_str.append(sign_str);
			}
		}
		
		HttpURLConnection urlConnection = null;
	    try
	    {
        	URL url = new URL(url_str.toString());
        	// openConnection does not connect yet, so the request properties below can still be
        	// set.
        	urlConnection = (HttpURLConnection) url.openConnection();
   	    }
   	    catch(MalformedURLException e)
   	    {
        	Log.i(TAG, "Malformed URL " );   			
   	    	return ret;
   	    }
   	    catch(IOException e)
   	    {
        	Log.i(TAG, "Open Connection failed ");   			
   	    	return ret;
   	    }

        if( urlConnection != null )
	    {
            //https请求需要设置SSLSocketFactory
            if( urlConnection instanceof HttpsURLConnection)  
            {  
                 if( context != null )
                 {
                 	((HttpsURLConnection)urlConnection).setSSLSocketFactory(context.getSocketFactory());  
             	}
            }

			urlConnection.setRequestProperty("Connection", "Close");
            urlConnection.setReadTimeout(10000); /* milliseconds */
            urlConnection.setConnectTimeout(15000 /* milliseconds */);  
			urlConnection.setDoInput(true);

        	// internalReadResponse unzips only when Content-Encoding is exactly "gzip".
        	urlConnection.setRequestProperty("Accept-Encoding", "gzip");
        	urlConnection.setRequestProperty("Accept-Charset", "utf-8");
        	urlConnection.setRequestProperty("Accept", "application/json,text/plain;q=0.8");
        	if( hostHeader != null )
        	{
        		urlConnection.setRequestProperty("Host", hostHeader);
        	}
            ret = urlConnection;
        }

        return ret;
	}
	
	/**
	 * 读取服务器回复的信息
	 *	
	 */
	private String internalReadResponse(HttpURLConnection urlConnection)
	{
		StringBuilder sb = new StringBuilder();
		String result = null;
		InputStream is = null;
	    try 
	    {
			// For HTTP error statuses getInputStream throws, which lands in the catch and yields
			// null.
			if( "gzip".equals(urlConnection.getHeaderField("Content-Encoding")) ) 
			{
				is = new BufferedInputStream(new GZIPInputStream(urlConnection.getInputStream()));
			}
			else
			{
                is = new BufferedInputStream(urlConnection.getInputStream());
			}
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String inputLine;
		    // readLine drops line breaks, so a multi-line body is joined without them; JSON
		    // parsing is unaffected. The reader uses the platform default charset.
		    while( (inputLine = br.readLine()) != null )
		    {
		    	sb.append(inputLine);
		    }

		    result = sb.toString();
		} 
		catch(Exception e)
		{
			e.printStackTrace();
	        Log.i(TAG, "Error read InputStream");
	    } 
		finally 
		{
	    	if( is != null ) 
			{
				try 
				{
					is.close();
				}
				catch(IOException e)
				{
	         		Log.i(TAG, "Error Closing InputStream");
				}
	    	}

	    	// The connection is disconnected on every path, so each HttpURLConnection serves
	    	// exactly one request.
	    	urlConnection.disconnect();
		}
	    
	    // Returns null on any read error and "" for an empty body; both later count as a failure
	    // because "" is not valid JSON.
	    return result;
	}

	private String internalGet(HttpURLConnection urlConnection)
	{
		String res = internalReadResponse(urlConnection);
		if( debugEnable )
		Log.i(TAG, "Get Reponse: " + res);
		return res;
	}
	
	private String internalDelete(HttpURLConnection urlConnection)
	{
		String res = internalReadResponse(urlConnection);
		if( debugEnable )
		Log.i(TAG, "Delete Reponse: " + res);
		return res;
	}
	
	private String internalPut(HttpURLConnection urlConnection, String dataOut) 
	{
		boolean ok = true;
		DataOutputStream wr = null;
		try 
		{
			byte[] out = dataOut.getBytes("UTF-8");
			// Content-Length must be set before getOutputStream commits the headers. A null
			// dataOut throws here, is caught, and produces null.
			urlConnection.setRequestProperty("Content-Length", String.valueOf(out.length));
			wr = new DataOutputStream(urlConnection.getOutputStream());  //发送body
			wr.write(out);
			wr.flush();
		} 
		catch (Exception e)
		{
			ok = false;
			Log.i(TAG, "Put Data To Server Failed");
		}
		finally 
		{
	    	if(wr != null) 
			{
				try 
				{
					wr.close();
				}
				catch(IOException e)
				{
	         		Log.i(TAG, "Error Closing OutputStream");
				}
	    	}
		}		

		// A failed write skips reading the reply, so the caller sees null and switches base URL.
		if( ok == false )
		{
			return null;
		}

		String res = internalReadResponse(urlConnection);
		if( debugEnable )
        Log.i(TAG, "Put Reponse: " + res);
		return res;
	}
	
	private String internalPost(HttpURLConnection urlConnection, String dataOut) 
	{
		boolean ok = true;
		DataOutputStream wr = null;
		try 
		{
			// Same steps as internalPut; the body is sent as UTF-8 bytes.
			byte[] out = dataOut.getBytes("UTF-8");
			urlConnection.setRequestProperty("Content-Length", String.valueOf(out.length));
			wr = new DataOutputStream(urlConnection.getOutputStream());  //发送body
			wr.write(out);
			wr.flush();
		} 
		catch (Exception e)
		{
			ok = false;
			Log.i(TAG, "Post Data To Server Failed");
		}
		finally 
		{
	    	if(wr != null) 
			{
				try 
				{
					wr.close();
				}
				catch(IOException e)
				{
	         		Log.i(TAG, "Error Closing OutputStream");
				}
	    	}
		}		

		if( ok == false )
		{
			return null;
		}

		String res = internalReadResponse(urlConnection);
		if( debugEnable )
        Log.i(TAG, "Post Reponse: " + res);
		return res;
	}

    /**
	 * Get操作
	 *
	 *
	 * @input: 
	 * 	a). resource_url: 功能URL及其后的参数
     * 	b). params：QUERY_STRING形式的额外参数，它们将使用'&'拼接到resource_url后，参数值使用Utf8做URL编码。
	 * @input: 
	 * 	a). async_handler：即用于处理异步结果的函数对象，当它为 null 时，用同步方式发送一个Rest请求，否则用异步方式。
	 *
	 * @return: 如果是异步方式，则结果不通过返回值返回(此时返回null)，否则以 json 格式返回，或者返回 null 表示失败。
	 */
	public JSONObject Get(String resource_url, Map<String, String> params, RestClientResponseCallback async_handler)
	{
		JSONObject obj = null;
		// setRequestMethod is not called, so the connection keeps the GET default that HttpWorker
		// dispatches on.
		HttpURLConnection urlConnection = initConnection(resource_url, params);
		if( urlConnection == null )
		{
			return obj;
		}

		if( async_handler != null )
		{
			if( debugEnable )
            Log.i(TAG, "Get Url Async: " + urlConnection.getURL().toString());
	        AsyncHandler ah = new AsyncHandler(async_handler, urlConnection, null);
	        try
			{
            	// A new HttpWorker is created for each call because an AsyncTask can run only
            	// once. If submission fails, only a log line is written and the callback never
            	// fires.
            	new HttpWorker().executeOnExecutor(exec, ah);
			}
			catch( IllegalStateException e)
			{
				Log.i(TAG, "Execute HttpWorker On Thread Pool Failed");
			}
	    }
		else
		{
			if( debugEnable )
            Log.i(TAG, "Get Url Sync: " + urlConnection.getURL().toString());
			String result = internalGet(urlConnection);

			if( result != null )
			{
				try
				{
					obj = new JSONObject(result);
				}
				catch(JSONException e)
				{
					Log.i(TAG, "Parse Response To Json Failed: ");
				}
			}
			
			// Only the synchronous path switches URL here; the async path does it in
			// onPostExecute.
			if( obj == null )
			{
				tryNextBaseUrl();
			}
		}
		
		return obj;
	}

	/**
	 * Post操作
	 *
	 *
	 * @input:
	 * 	a). resource_url: 同Get(...)。
	 * @input:
	 * 	b). post_out：JSONObject表示的POST数据，作为Request Body。
	 * @return: 同Get(...)。
	 */
	public JSONObject Post(String resource_url, Map<String, String> params, JSONObject post_out, RestClientResponseCallback async_handler)
	{
		JSONObject obj = null;
		// The signed body and the sent body (dataout) are both post_out.toString(), so the object
		// must not change between the two calls. post_out must be non-null.
		HttpURLConnection urlConnection = initConnection(resource_url, params, post_out.toString());
		if( urlConnection == null )
		{
			return obj;
		}
	
		try 
		{
			urlConnection.setRequestMethod("POST");
		} 
		catch (ProtocolException e) 
		{
        	Log.i(TAG, "Set Connection Method To DELETE Failed");
		}

		String dataout = post_out.toString();
        urlConnection.setRequestProperty("Charset", "UTF-8");
        urlConnection.setRequestProperty("Content-Type","application/json");
		// Must be set before connecting, because internalPost writes the body through
		// getOutputStream.
		urlConnection.setDoOutput(true);  //使用HttpUrlConnection发送数据需要此项设置
		if( async_handler != null )
		{
			if( debugEnable )
            Log.i(TAG, "Post Url Async: " + urlConnection.getURL().toString());
			if( debugEnable )
			Log.i(TAG, "Post Data Async: " + dataout);
	        AsyncHandler ah = new AsyncHandler(async_handler, urlConnection, dataout);
	        try
			{
            	new HttpWorker().executeOnExecutor(exec, ah);
			}
			catch( IllegalStateException e)
			{
				Log.i(TAG, "Execute HttpWorker On Thread Pool Failed");
			}
	    }
		else
		{
			if( debugEnable )
            Log.i(TAG, "Post Url Sync: " + urlConnection.getURL().toString());
			if( debugEnable )
			Log.i(TAG, "Post Data Sync: " + dataout);
			String result = internalPost(urlConnection, dataout);
			if( result != null )
			{
				try
				{
					obj = new JSONObject(result);
				}
				catch(JSONException e)
				{
					Log.i(TAG, "Parse Response To Json Failed: ");
				}
			}
			
			if( obj == null )
			{
				tryNextBaseUrl();
			}
		}
		
		return obj;
	}
	
	/**
	 * Put操作
	 *
	 *
	 * @input:
	 * 	a). resource_url: 同Get(...)。
	 * @input:
	 * 	b). put_out：JSONObject表示的PUT数据，作为Request Body。
	 * @return: 同Get(...)。
	 */
	public JSONObject Put(String resource_url, Map<String, String> params, JSONObject put_out, RestClientResponseCallback async_handler)
	{
		JSONObject obj = null;
		// Put signs only the query string; its body is sent but is not part of the signature.
		HttpURLConnection urlConnection = initConnection(resource_url, params);
		if( urlConnection == null )
		{
			return obj;
		}

		try 
		{
			urlConnection.setRequestMethod("PUT");
		} 
		catch (ProtocolException e) 
		{
        	Log.i(TAG, "Set Connection Method To DELETE Failed");
		}

		String dataout = put_out.toString();
        urlConnection.setRequestProperty("Charset", "UTF-8");
        urlConnection.setRequestProperty("Content-Type","application/json");
		urlConnection.setDoOutput(true);  //使用HttpUrlConnection发送数据需要此项设置
		if( async_handler != null )
		{
			if( debugEnable )
            Log.i(TAG, "Put Url Async: " + urlConnection.getURL().toString());
	        AsyncHandler ah = new AsyncHandler(async_handler, urlConnection, dataout);
	        try
			{
            	new HttpWorker().executeOnExecutor(exec, ah);
			}
			catch( IllegalStateException e)
			{
				Log.i(TAG, "Execute HttpWorker On Thread Pool Failed");
			}
	    }
		else
		{
			if( debugEnable )
            Log.i(TAG, "Put Url Sync: " + urlConnection.getURL().toString());
			String result = internalPut(urlConnection, dataout);
			if( result != null )
			{
				try
				{
					obj = new JSONObject(result);
				}
				catch(JSONException e)
				{
					Log.i(TAG, "Parse Response To Json Failed: ");
				}
			}
			
			if( obj == null )
			{
				tryNextBaseUrl();
			}
		}
		
		return obj;
	}
	
	/**
	 * Delete操作
	 *
	 *
	 * @input:
	 * 	a). resource_url: 同Get(...)。
	 * @input: 无
	 * @return: 同Get(...)。
	 */
	public JSONObject Delete(String resource_url, Map<String, String> params, RestClientResponseCallback async_handler)
	{
		JSONObject obj = null;
		HttpURLConnection urlConnection = initConnection(resource_url, params);
		if( urlConnection == null )
		{
			return obj;
		}

		try 
		{
			urlConnection.setRequestMethod("DELETE");
		} 
		catch (ProtocolException e) 
		{
        	Log.i(TAG, "Set Connection Method To DELETE Failed");
		}

	    // The handler is built in both modes, and the synchronous path reads the connection back
	    // from it.
	    AsyncHandler ah = new AsyncHandler(async_handler, urlConnection, null);

		if( async_handler != null )
		{
			if( debugEnable )
			Log.i(TAG, "Delete Url Async: " + urlConnection.getURL().toString());
	        try
			{
            	new HttpWorker().executeOnExecutor(exec, ah);
			}
			catch( IllegalStateException e)
			{
				Log.i(TAG, "Execute HttpWorker On Thread Pool Failed");
			}
	    }
		else
		{
			if( debugEnable )
			Log.i(TAG, "Delete Url Sync: " + urlConnection.getURL().toString());
			String result = internalDelete(ah.con);
			if( result != null )
			{
				try
				{
					obj = new JSONObject(result);
				}
				catch(JSONException e)
				{
					Log.i(TAG, "Parse Response To Json Failed: ");
				}
			}
			
			if( obj == null )
			{
				tryNextBaseUrl();
			}
		}
		
		return obj;
	}
}
