// Stand-in for net.tsz.afinal.http.AjaxCallBack of the afinal library (not served by any registry).
// Callbacks of FinalHttp, all called on the Android main thread; the defaults do nothing.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count: total bytes (-1 when unknown), current: bytes sent or received so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo: HTTP status of a non-2xx reply, else 0. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
