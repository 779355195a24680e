/*
 * Runs one HTTP POST per instance on a shared static thread pool and reports the outcome to an
 * HttpRequestListener. The constructor chosen fixes the body kind: a form body built from a String
 * map, or a JSON string body. start submits the instance to the pool, and run checks for a network
 * through HttpTools before calling sendPost. sendPost applies any proxy published by
 * MobilePhoneStateListener, sets 10-second timeouts, sends the request, and reports
 * EVENT_GET_DATA_SUCCESS with the body text or EVENT_GET_DATA_FAIL with a code or message. Every
 * callback carries the caller's flag and runs on the pool thread.
 */
package com.nordetix.forsnapchat.net;

import android.app.Service;
import android.text.TextUtils;
import android.util.Log;

import com.nordetix.forsnapchat.MyApplication;
import com.nordetix.forsnapchat.utils.HttpTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpManage implements Runnable {
	public static final String TAG = "HttpManage";

	/**
	 * Selects a UTF-8 JSON string body in sendPost. Only the constructor taking a urlPath and a
	 * String sets it.
	 */
	private static final int ENTITY_STRING_HTTPENTITY = 1;

	private static final int ENTITY_NAMEVALUE_HTTPENTITY = 2;

	/**
	 * Sent as the failure text "2000" when run finds no network.
	 */
	private static final int NETWORK_UNAVAILABLE = 2000;

	/**
	 * Both timeouts are in milliseconds: 10 * 1000 = 10 seconds to connect, and 10 seconds for
	 * each socket read.
	 */
	private static final int CONNECT_TIMEOUT = 10 * 1000;

	private static final int READ_TIMEOUT = 10 * 1000;

	private HttpRequestListener listener;

	private String mStringParams;

	private Map<String, String> mNameValueParams;

	private int httpFlag;

	private int entityType;

	private HttpEntity httpEntity;

	/**
	 * Endpoint used by the two constructors that take no urlPath.
	 */
	private String urlPath = "https://api.example/ExcavateSnapchatWeb";

	/**
	 * Created anew in each sendPost and shut down in run's finally block. It is a field so that
	 * the finally block can reach it.
	 */
	private DefaultHttpClient client = null;

	private static final int ConnectionPoolTimeout = 100;
	private static final int ConnectionTimeout = 101;
	private static final int SocketTimeout = 102;
	/**
	 * Sent as the string "105" for both connect and socket timeouts, so a listener cannot tell the
	 * two apart from the result alone.
	 */
	private static final int Timeout = 105;

	/**
	 * Shared by every instance. It starts as a fixed pool of 100 threads, and initExecutor
	 * replaces it with a cached pool once it is null or shut down.
	 */
	public static ExecutorService THREAD_POOL_CACHE=Executors.newFixedThreadPool(100);
	
	/**
	 * Builds a form request to the default urlPath. With a null map and no string body, sendPost
	 * reports "mStringParams is null" and sends nothing.
	 */
	public HttpManage(HttpRequestListener listener, Map<String, String> mNameValueParams, int flag) {
		
		this.mNameValueParams = mNameValueParams;
		this.listener = listener;
		this.httpFlag = flag;
		entityType = ENTITY_NAMEVALUE_HTTPENTITY;
	}

	/**
	 * Builds a JSON request: params is posted to urlPath as a UTF-8 application/json body, and a
	 * null or empty params makes sendPost fail without sending.
	 */
	public HttpManage(HttpRequestListener listener, String urlPath,String params, int flag) {
		this.mStringParams = params;
		this.urlPath = urlPath;
		this.listener = listener;
		this.httpFlag = flag;
		entityType = ENTITY_STRING_HTTPENTITY;
	}

	/**
	 * Builds a form request to the urlPath given by the caller.
	 */
	public HttpManage(HttpRequestListener listener, final String urlPath,final Map<String, String> mNameValueParams, int flag) {

		this.mNameValueParams = mNameValueParams;
		this.urlPath = urlPath;
		this.listener = listener;
		this.httpFlag = flag;
		entityType = ENTITY_NAMEVALUE_HTTPENTITY;

	}
	
	/**
	 * Builds a form request to the default urlPath, like the first constructor.
	 */
	public HttpManage(Service service,HttpRequestListener listener, final Map<String, String> mNameValueParams, int flag) {

		this.mNameValueParams = mNameValueParams;
		this.listener = listener;
		this.httpFlag = flag;
		entityType = ENTITY_NAMEVALUE_HTTPENTITY;

	}

	/**
	 * Rebuilds the pool only when it is null or shut down, for example after the static
	 * shutdown(). The replacement is an unbounded cached pool, not another fixed pool of 100.
	 */
	private void initExecutor(){
		if(THREAD_POOL_CACHE==null||THREAD_POOL_CACHE.isShutdown()){
			THREAD_POOL_CACHE = Executors.newCachedThreadPool();
		}
	}

	/**
	 * Hands this instance to the shared pool, so run, and with it every listener callback,
	 * executes on a pool thread rather than the caller's.
	 */
	public synchronized void start() {
		initExecutor();
		THREAD_POOL_CACHE.execute(this);
	}

	/**
	 * Logs the request with its values masked, then sends the POST only if a network is present,
	 * and otherwise reports NETWORK_UNAVAILABLE. Any exception escaping sendPost, such as an
	 * IOException while reading the body, becomes a failure event carrying the exception's
	 * message. The finally block shuts down the client whenever one exists.
	 */
	@Override
	public void run()  {
		Log.e("HttpManage", "HttpManage run on "+Thread.currentThread().getName());
		if(mStringParams!=null){
			// 请求内容可能含有 usertoken，只记录长度
			Log.e("HttpManage", "HttpManage run:"+mStringParams.length()+" chars");
		}
		StringBuilder sb = new StringBuilder();
		if (mNameValueParams != null) {
			Set<Entry<String, String>> set = mNameValueParams.entrySet();
			Iterator<Entry<String, String>> it = set.iterator();
			while(it.hasNext()){
				Entry<String, String> entry = it.next();
				// Only keys are logged, and every value is replaced by ***. For example,
				// {usertoken=a, pageno=1} logs as urlPath?usertoken=***&pageno=***&, in the map's
				// iteration order.
				sb.append(entry.getKey()).append("=")
				.append("***").append("&");
			}
			
			Log.e("HttpManage",urlPath+"?"+sb.toString());
		}
		
		try {
			// Checked before each request. With no network the listener gets "2000" and nothing is
			// sent.
			if(HttpTools.hasNetWork(MyApplication.getInstance())){
				sendPost();
			}else{
				if (listener != null) {
					listener.action(HttpRequestListener.EVENT_GET_DATA_FAIL,
							String.valueOf(HttpManage.NETWORK_UNAVAILABLE),
							httpFlag);
				}
				return;
			}
		}catch (Exception e1) {
				if (listener != null) {
					listener.action(
							HttpRequestListener.EVENT_GET_DATA_FAIL,
							e1.getLocalizedMessage(), httpFlag);
				}
			e1.printStackTrace();
		}finally{
			// client is null when no sendPost has run. Otherwise this releases the connection of
			// the per-request client, including after the early returns inside sendPost.
			if(client != null){
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * not support GET
	 * 
	 * @throw ClientProtocolException must cat the exception
	 * @throws IOException must cat the exception
	 */
	private void sendPost() throws ClientProtocolException, IOException {
		// A new client for each request, so the proxy and timeout parameters set below apply only
		// to this call.
		client = new DefaultHttpClient();
		HttpPost post = new HttpPost(urlPath);
		// 判断是否使用wap上网
		if (MobilePhoneStateListener.isProxy()) {
			if (MobilePhoneStateListener.getHttpHost() != null) {
				client.getParams().setParameter(
						ConnRoutePNames.DEFAULT_PROXY,
						MobilePhoneStateListener.getHttpHost());
			}
		}

		// 设置连接超时
		client.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIMEOUT);
		// 设置读取超时
		client.getParams()
				.setParameter(CoreConnectionPNames.SO_TIMEOUT, READ_TIMEOUT);
			// A map-built instance always sends a URL-encoded form. Otherwise a non-empty string
			// goes out as JSON, and anything else fails before any network call.
			if(entityType == ENTITY_NAMEVALUE_HTTPENTITY && mNameValueParams != null){
				initUrlEncodedFormEntity();
				post.setEntity(httpEntity);
			}else if(!TextUtils.isEmpty(mStringParams)){
				// The charset is given explicitly, so non-ASCII JSON is sent as UTF-8 and not in
				// the library's default charset.
				StringEntity entity = new StringEntity(mStringParams, "UTF-8");
				entity.setContentType("application/json");
				post.setEntity(entity);
			}else{
				if (listener != null) {
					listener.action(HttpRequestListener.EVENT_GET_DATA_FAIL,
							"mStringParams is null", httpFlag);
				}
				// Skips execute. run's finally block still shuts the client down.
				return;
			}
			HttpResponse resp=null;
			// Each catch below reports a failure and returns, so the status check runs only after
			// execute has returned normally.
			try {
				resp = client.execute(post);
			} catch (ClientProtocolException e) {
				if (listener != null) {
					listener.action(HttpRequestListener.EVENT_GET_DATA_FAIL,
							e.getLocalizedMessage(), httpFlag);
				}
				e.printStackTrace();
				return;
			} catch (UnsupportedEncodingException e) {
				if (listener != null) {
					listener.action(HttpRequestListener.EVENT_GET_DATA_FAIL,
							e.getLocalizedMessage(), httpFlag);
				}
				e.printStackTrace();
				return;
			} catch (ConnectTimeoutException cte) {
				// Timeouts report the fixed code "105" instead of the exception's message, which
				// gives listeners a stable value to match.
				if (listener != null) {
					listener.action(HttpRequestListener.EVENT_GET_DATA_FAIL,
							String.valueOf(Timeout),
							httpFlag);
				}
				cte.printStackTrace();
				return;
			} catch (SocketTimeoutException ste) {
				if (listener != null) {
					listener.action(HttpRequestListener.EVENT_GET_DATA_FAIL,
							String.valueOf(Timeout),
							httpFlag);
				}
				ste.printStackTrace();
				return;
			}catch (Exception e) {
				// Catches anything else thrown by execute, including runtime exceptions, and
				// passes on its localized message, which may be null.
				if (listener != null) {
					listener.action(
							HttpRequestListener.EVENT_GET_DATA_FAIL,
							e.getLocalizedMessage(), httpFlag);
				}
				e.printStackTrace();
				return;
			}

			// Only status 200 counts as success. The body is read fully as UTF-8 text and handed
			// to the listener unparsed, so a 204 reaches the listener as the failure "204".
			if (resp != null
					&& resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String responseStr = EntityUtils.toString(resp.getEntity(), "utf-8");

				if (listener != null) {
					listener.action(HttpRequestListener.EVENT_GET_DATA_SUCCESS,
							responseStr, httpFlag);
				}
			} else {
				// A non-200 status is reported as its number in text, so 404 gives "404". "error"
				// is sent only when resp or its status line is null.
				if (resp != null && resp.getStatusLine() != null) {
					int stateCode = resp.getStatusLine().getStatusCode();
					if (listener != null) {
						listener.action(HttpRequestListener.EVENT_GET_DATA_FAIL,
								String.valueOf(stateCode), httpFlag);
					}
					return;
				} else {
					if (listener != null) {
						listener.action(HttpRequestListener.EVENT_GET_DATA_FAIL,
								"error", httpFlag);
					}
					return;
				}

			}
	
	}

	/**
	 * Sets httpEntity to a StringEntity of mStringParams, with the library's default charset and
	 * no content type. With no string, httpEntity is left unchanged.
	 */
	private void initStingEntity()  throws UnsupportedEncodingException {
		if(mStringParams!=null){
			httpEntity = new StringEntity(mStringParams);
		}
		return;
	}
	/**
	 * Copies each map entry into a name/value pair and URL-encodes them as UTF-8 into httpEntity.
	 * For example, {a=1, b=x y} becomes a=1&b=x+y, in the map's iteration order. A null map leaves
	 * httpEntity unchanged.
	 */
	private void initUrlEncodedFormEntity()  throws UnsupportedEncodingException {
		if (mNameValueParams != null) {
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			Set<Entry<String, String>> set = mNameValueParams.entrySet();
			Iterator<Entry<String, String>> it = set.iterator();
			while(it.hasNext()){
				Entry<String, String> entry = it.next();
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}

			httpEntity = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
		}
		return;
	}

	/**
	 * Stops the shared pool at once and interrupts requests in flight. The next start rebuilds the
	 * pool as a cached pool through initExecutor.
	 */
	public static void shutdown() {
		try {
			if (THREAD_POOL_CACHE != null && !THREAD_POOL_CACHE.isShutdown()) {
				THREAD_POOL_CACHE.shutdownNow();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放线程池
	 * 
	 * @param pool
	 */
	public void shutdownAndAwaitTermination(ExecutorService pool) {
		// Waits up to 60 seconds for running tasks, then interrupts them and waits up to 60
		// seconds more. The pool passed in ends up shut down in every path.
		pool.shutdown(); // Disable new tasks from being submitted
		try {
			// Wait a while for existing tasks to terminate
			if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
				pool.shutdownNow(); // Cancel currently executing tasks
				// Wait a while for tasks to respond to being cancelled
				if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
					System.err.println("Pool did not terminate");
				}
			}
		} catch (InterruptedException ie) {
			// (Re-)Cancel if current thread also interrupted
			pool.shutdownNow();
			// Preserve interrupt status
			Thread.currentThread().interrupt();
		}
	}

}
