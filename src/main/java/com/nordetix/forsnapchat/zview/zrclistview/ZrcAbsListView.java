package com.nordetix.forsnapchat.zview.zrclistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Base of ZrcListView. It holds the LayoutParams type the list rows use.
 */
public abstract class ZrcAbsListView extends ListView {

	public ZrcAbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class LayoutParams extends AbsListView.LayoutParams {

		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}
}
