// Stand-in for net.tsz.afinal.FinalHttp of the afinal library (not served by any registry).
// A small HTTP client on Apache HttpClient 4.5: multipart POST and file download, run on a small
// thread pool, with every callback delivered on the Android main thread.
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

/**
 * Sends multipart POSTs and file downloads through Apache HttpClient on a three-thread daemon
 * pool, and hands every callback to the main looper through one Handler. post and download each
 * build a request and a BodyReader; start then copies the shared headers and the one timeout value
 * onto it, posts onStart, and runs the request on the pool with a new client. A non-2xx reply
 * gives onFailure with its status, and an IOException gives it with 0. Progress posts one
 * onLoading per chunk written or read.
 */
public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "FinalHttp #" + (++count));
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private String charset = "UTF-8";
	private int timeout = 10 * 1000;

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	public void configCharset(String charSet) {
		this.charset = charSet;
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Multipart POST of params; onSuccess gets the reply body as a String. */
	@SuppressWarnings("unchecked")
	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
		final HttpPost post = new HttpPost(url);
		final HttpEntity entity = params.getEntity(charset);
		post.setEntity(new HttpEntityWrapper(entity) {
			@Override
			public void writeTo(OutputStream out) throws IOException {
				final long total = entity.getContentLength();
				entity.writeTo(new FilterOutputStream(out) {
					private long sent = 0;

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
						sent += len;
						postLoading(cb, total, sent);
					}

					@Override
					public void write(int b) throws IOException {
						out.write(b);
						sent++;
						postLoading(cb, total, sent);
					}
				});
			}
		});
		start(post, cb, new BodyReader() {
			@Override
			public Object read(HttpEntity replyEntity) throws IOException {
				return replyEntity == null ? "" : EntityUtils.toString(replyEntity, charset);
			}
		});
	}

	/** GET of url written to target; onSuccess gets new File(target). */
	public void download(String url, final String target, final AjaxCallBack<File> callBack) {
		@SuppressWarnings("unchecked")
		final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) (AjaxCallBack<?>) callBack;
		start(new HttpGet(url), cb, new BodyReader() {
			@Override
			public Object read(HttpEntity replyEntity) throws IOException {
				File file = new File(target);
				long total = replyEntity.getContentLength();
				long received = 0;
				InputStream in = replyEntity.getContent();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						received += len;
						postLoading(cb, total, received);
					}
				} finally {
					out.close();
					in.close();
				}
				return file;
			}
		});
	}

	private interface BodyReader {
		Object read(HttpEntity replyEntity) throws IOException;
	}

	private void start(final HttpRequestBase request, final AjaxCallBack<Object> cb, final BodyReader reader) {
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			request.addHeader(entry.getKey(), entry.getValue());
		}
		request.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout)
				.setConnectionRequestTimeout(timeout).build());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				cb.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				CloseableHttpClient client = HttpClients.createDefault();
				try {
					CloseableHttpResponse response = client.execute(request);
					try {
						int status = response.getStatusLine().getStatusCode();
						if (status < 200 || status >= 300) {
							String reason = response.getStatusLine().getReasonPhrase();
							EntityUtils.consume(response.getEntity());
							postFailure(cb, new HttpResponseException(status, reason), status, reason);
							return;
						}
						final Object result = reader.read(response.getEntity());
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								cb.onSuccess(result);
							}
						});
					} finally {
						response.close();
					}
				} catch (IOException e) {
					postFailure(cb, e, 0, e.getMessage());
				} finally {
					try {
						client.close();
					} catch (IOException ignored) {
					}
				}
			}
		});
	}

	private void postLoading(final AjaxCallBack<Object> cb, final long count, final long current) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				cb.onLoading(count, current);
			}
		});
	}

	private void postFailure(final AjaxCallBack<Object> cb, final Throwable t, final int errorNo, final String strMsg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				cb.onFailure(t, errorNo, strMsg);
			}
		});
	}
}
