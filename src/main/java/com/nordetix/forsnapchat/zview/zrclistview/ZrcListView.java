package com.nordetix.forsnapchat.zview.zrclistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * ListView with pull-to-refresh (a SimpleHeader added as header view) and load-more (a
 * SimpleFooter added as footer view).
 */
public class ZrcListView extends ZrcAbsListView {

	public interface OnItemClickListener {
		void onItemClick(ZrcListView parent, View view, int position, long id);
	}

	public interface OnStartListener {
		void onStart();
	}

	private static final long SUCCESS_SHOW_TIME = 1000;

	private SimpleHeader mHeader;
	private SimpleFooter mFooter;
	private OnStartListener onRefreshStartListener;
	private OnStartListener onLoadMoreStartListener;
	private int mTouchSlop;
	private float downY;
	private boolean pulling = false;
	private boolean refreshing = false;
	private boolean loadMoreEnable = false;
	private boolean loadingMore = false;

	private Runnable hideHeader = new Runnable() {
		@Override
		public void run() {
			if (mHeader != null && !refreshing && !pulling) {
				mHeader.setShowHeight(0);
				mHeader.setState(SimpleHeader.STATE_PULL, null);
			}
		}
	};

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setHeaderDividersEnabled(false);
		setFooterDividersEnabled(false);
	}

	public void setHeadable(SimpleHeader header) {
		mHeader = header;
		// Selectable like the footer, so that setSelection(0) shows it; its clicks are not passed on.
		addHeaderView(header, null, true);
	}

	public void setFootable(SimpleFooter footer) {
		mFooter = footer;
		footer.setShowHeight(loadMoreEnable ? footer.getLoadHeight() : 0);
		// Selectable, so that setSelection can move to the last row; its clicks are not passed on.
		addFooterView(footer, null, true);
	}

	public SimpleFooter getFootable() {
		return mFooter;
	}

	/** Positions given to the listener are adapter positions, without the header row; header and footer clicks are not passed on. */
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int itemPosition = position - getHeaderViewsCount();
				if (itemPosition >= 0 && position < getCount() - getFooterViewsCount()) {
					listener.onItemClick(ZrcListView.this, view, itemPosition, id);
				}
			}
		});
	}

	public void setOnRefreshStartListener(OnStartListener listener) {
		onRefreshStartListener = listener;
	}

	public void setOnLoadMoreStartListener(OnStartListener listener) {
		onLoadMoreStartListener = listener;
	}

	/** Ends the refresh: the header shows msg for a moment, then hides. */
	public void setRefreshSuccess(String msg) {
		if (!refreshing) {
			return;
		}
		refreshing = false;
		if (mHeader != null) {
			mHeader.setState(SimpleHeader.STATE_SUCCESS, msg);
			removeCallbacks(hideHeader);
			postDelayed(hideHeader, SUCCESS_SHOW_TIME);
		}
	}

	/** Ends a failed refresh: the header shows msg the same way, then hides. */
	public void setRefreshFail(String msg) {
		setRefreshSuccess(msg);
	}

	/** Ends the current load, so the next reach of the end loads again. */
	public void setLoadMoreSuccess() {
		loadingMore = false;
	}

	/** Enables load-more and shows the footer. */
	public void startLoadMore() {
		loadMoreEnable = true;
		if (mFooter != null) {
			mFooter.setShowHeight(mFooter.getLoadHeight());
		}
		requestLayout();
	}

	/** Disables load-more and hides the footer. */
	public void stopLoadMore() {
		loadMoreEnable = false;
		loadingMore = false;
		if (mFooter != null) {
			mFooter.setShowHeight(0);
		}
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulling = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mHeader == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (!pulling) {
				if (refreshing || !isAtTop()) {
					// The pull is measured from where the list reaches its top.
					downY = ev.getY();
					break;
				}
				if (dy <= mTouchSlop) {
					break;
				}
				pulling = true;
				removeCallbacks(hideHeader);
				// The list stops its own tap and scroll handling for this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			int height = dy > 0 ? (int) dy : 0;
			mHeader.setShowHeight(height);
			mHeader.setState(height >= mHeader.getRefreshHeight()
					? SimpleHeader.STATE_RELEASE : SimpleHeader.STATE_PULL, null);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				if (ev.getActionMasked() == MotionEvent.ACTION_UP
						&& mHeader.getShowHeight() >= mHeader.getRefreshHeight()) {
					refreshing = true;
					mHeader.setShowHeight(mHeader.getRefreshHeight());
					mHeader.setState(SimpleHeader.STATE_REFRESHING, null);
					if (onRefreshStartListener != null) {
						onRefreshStartListener.onStart();
					}
				} else {
					mHeader.setShowHeight(0);
					mHeader.setState(SimpleHeader.STATE_PULL, null);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		checkLoadMore();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		checkLoadMore();
	}

	/** Starts a load once when the last item is on screen and load-more is enabled. */
	private void checkLoadMore() {
		if (!loadMoreEnable || loadingMore || getAdapter() == null) {
			return;
		}
		int itemCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (itemCount > 0 && getChildCount() > 0
				&& getLastVisiblePosition() >= getHeaderViewsCount() + itemCount - 1) {
			loadingMore = true;
			if (onLoadMoreStartListener != null) {
				onLoadMoreStartListener.onStart();
			}
		}
	}
}
