/*
 * Shows a swipeable set of user cards fetched from the server, along with a sign-up button and a
 * privacy link. init reads the location, country and gender passed in the launching intent. When
 * the coordinates still hold the 100000.0 "unknown" value, it starts a background location lookup.
 * It then posts the preview request through HttpManage. The reply arrives in action, which parses
 * it and hands a successful result to mHandler, and the handler swaps in the new dataList and
 * refreshes the pager. The inner adapter reads the activity's dataList field directly, so
 * assigning that field is what changes the pages.
 */
package com.nordetix.forsnapchat.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nordetix.forsnapchat.Constant;
import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.activitys.register.RegisterActivity1;
import com.nordetix.forsnapchat.bean.request.PreviewParam;
import com.nordetix.forsnapchat.bean.response.PreviewBack;
import com.nordetix.forsnapchat.bean.response.UserInfo;
import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.net.HttpRequestListener;
import com.nordetix.forsnapchat.utils.DensityUtil;
import com.nordetix.forsnapchat.utils.GsonUtil;
import com.nordetix.forsnapchat.utils.HttpTools;
import com.nordetix.forsnapchat.utils.LocationUtil;
import com.nordetix.forsnapchat.utils.LogUtil;
import com.nordetix.forsnapchat.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, HttpRequestListener {
	private Context mContext = PreviewActivity.this;
	private Toolbar toolbar;

	private ViewPager viewpager;
	/**
	 * Cards shown by the pager; init seeds it with one empty UserInfo so the pager has a single
	 * blank page until the server replies, and mHandler later replaces the whole list.
	 */
	private ArrayList<UserInfo> dataList;
	private Button preview_signup;
	private TextView preview_pagenum;
	private adapter adapter;
	private TextView preview_privacy;

	/**
	 * 100000.0 marks an unknown coordinate: init tests for exactly this value, while
	 * instantiateItem treats anything at or above 99999.0 as missing.
	 */
	private Double latitude = 100000.0;
	private Double longitude = 100000.0;
	private String cityName;
	/**
	 * Falls back to the device locale's country code when the intent carries none and no location
	 * lookup replaces it.
	 */
	private String countryId = Locale.getDefault().getCountry();
	private final int BOY = 0;
	private final int GIRL = 1;
	/**
	 * Gender sent in the preview request; defaults to GIRL (1) when the intent gives no value.
	 */
	private int gender = GIRL;
	/**
	 * Passed to HttpManage as the request flag and matched against httpFlag in action;
	 * GETPREVIEW_RESPONSE is the separate Message.what used with mHandler.
	 */
	private final int GETPREVIEW_REQUEST = 1;
	private final int GETPREVIEW_RESPONSE = 11;
	private final int MAN_FLAG = 0;
	private final int WOMAN_FLAG = 1;
	private SharedPreferences sp;
	private String usertoken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setParentContentView(R.layout.preview_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.public_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private void initActionBar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.preview_title));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	@Override
	protected void findAllView() {
		toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		viewpager = (ViewPager) findViewById(R.id.vp_preview_viewpager);
		preview_pagenum = (TextView) findViewById(R.id.tv_preview_pagenum);
		preview_signup = (Button) findViewById(R.id.bt_preview_signup);
		preview_privacy = (TextView) findViewById(R.id.tv_preview_privacy);
	}

	@Override
	protected void init() {
		// Needs toolbar, which findAllView assigns, so findAllView must have run before init.
		initActionBar();
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras fall back to the same defaults as the field initialisers.
			Bundle bundle = intent.getExtras();
			latitude = bundle.getDouble("latitude", 100000.0);
			longitude = bundle.getDouble("longitude", 100000.0);
			countryId = bundle.getString("countryId", Locale.getDefault().getCountry());
			cityName = bundle.getString("cityName", "");
			gender = bundle.getInt("gender", GIRL);
		}
		// Only the exact sentinel starts a lookup; the request below is sent without waiting for
		// it, so the lookup's results are only seen by work that reads the fields afterwards, such
		// as cards built later.
		if (latitude == 100000.0
				|| longitude == 100000.0) {
			getLocation();
		}
		setPrivacy();
		dataList = new ArrayList<UserInfo>();
		// A single empty placeholder keeps getCount at 1 until a reply replaces the list.
		UserInfo user = new UserInfo();
		dataList.add(user);
		// Dismissed in action once a reply for GETPREVIEW_REQUEST arrives, whether it succeeded or
		// failed.
		showWaitingDialog();
		sendPost();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelSize(R.dimen.cardview_height));
		layoutParams.setMargins(0, DensityUtil.dip2px(mContext, 8.33f), 0, 0);
		viewpager.setLayoutParams(layoutParams);
		if (dataList != null) {
			// Shows 0/0 while the placeholder page is up; mHandler sets 1/N after a successful
			// reply.
			preview_pagenum.setText("0/0");
		}
		adapter = new adapter();
		viewpager.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		preview_signup.setOnClickListener(this);
		preview_privacy.setOnClickListener(this);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (dataList != null) {

					// Displays a one-based index, e.g. position 0 of 20 shows 1/20; reaching the
					// last page (position 19) also shows the preview notice toast.
					preview_pagenum.setText((position + 1) + "/"
							+ dataList.size());
					if (position >= dataList.size() - 1) {
						Toast.makeText(mContext, getString(R.string.preview_notice), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
									   int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void sendPost() {
		// Always asks for the first page of 20 users with plat 2; the coordinates are whatever the
		// fields hold at call time, possibly the 100000.0 sentinel.
		PreviewParam param = new PreviewParam();
		param.setPlat(2);
		param.setCountryid(countryId);
		param.setGender(gender);
		param.setLat(latitude);
		param.setLon(longitude);
		param.setPageno(1);
		param.setPagesize(20);
		String json = GsonUtil.objectToJson(param);
		String url = "https://api.service.example/ExcavateSnapchatWeb/excavate/TempExcavateUser.do";
		if (!TextUtils.isEmpty(json)) {
			// HttpManage reports back through this activity's action, with httpFlag set to
			// GETPREVIEW_REQUEST.
			HttpManage httpManage = new HttpManage(this, url, json, GETPREVIEW_REQUEST);
			httpManage.start();
		}

	}

	/**
	 * 获取位置
	 */
	private void getLocation() {
		// Runs LocationUtil on a plain background thread that writes the coordinate, country and
		// city fields; nothing waits for or joins this thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HashMap<String, Double> locationMap = LocationUtil
						.getLocationMap(mContext);
				// A null map leaves every field unchanged; a map missing either coordinate resets
				// both to the sentinel so the pair stays consistent.
				if (locationMap != null) {
					latitude = locationMap.get("latitude");
					longitude = locationMap.get("longitude");
					LogUtil.e("===========", latitude + "");
					LogUtil.e("===========", longitude + "");
					if (latitude != null && longitude != null) {
						countryId = LocationUtil.getCountryId(mContext, latitude,
								longitude);
						cityName = LocationUtil.getCityName(mContext, latitude, longitude);
						LogUtil.e("+++++++++++++", countryId + "--" + cityName);
					} else {
						latitude = 100000.0;
						longitude = 100000.0;
					}

				}
			}
		}).start();
	}

	/**
	 * 设置隐私条款
	 */
	private void setPrivacy() {
		String privacy = this.getString(R.string.mian_bt_privacy);
		SpannableString spStr = new SpannableString(privacy);
		// The span covers the whole string and only styles it with colour, underline and a 16dp
		// size converted to pixels. Its onClick is empty, so opening PrivacyActivity is left to
		// the view's OnClickListener set in setListener.
		spStr.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(0xff2DCFE3);
				ds.setTextSize(DensityUtil.dip2px(mContext, 16));
				ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {
			}
		}, 0, privacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		preview_privacy.setHighlightColor(0xff6F9EA4);
		// append adds the styled text after any text the layout already put in the view.
		preview_privacy.append(spStr);
		// LinkMovementMethod is what lets the ClickableSpan respond to touches.
		preview_privacy.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * 显示图片
	 */
	private void displayImage(String url, final ImageView imageView, final ProgressBar progressbar) {
		// The library sets the loaded bitmap itself; this listener only manages the spinner and
		// the fallback picture.
		ImageLoader.getInstance().displayImage(url, imageView,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Clearing first stops a previous bitmap showing while the new one loads.
						imageView.setImageBitmap(null);
						progressbar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
												FailReason failReason) {
						progressbar.setVisibility(View.GONE);
						imageView.setImageResource(R.drawable.defaul_show_pic);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
												  Bitmap loadedImage) {
						progressbar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						progressbar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * 提前加载图片
	 */
	private void loadImage() {
		// Warms the image loader's cache with each user's url1 so the pager's later displayImage
		// calls can be served from it; the listener ignores every outcome.
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				UserInfo userInfo = dataList.get(i);
				ImageLoader.getInstance().loadImage(userInfo.getUrl1(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
														 View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
														View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
														  View view, Bitmap loadedImage) {
							}

							@Override
							public void onLoadingCancelled(String imageUri,
														   View view) {
							}
						});
			}
		}
	}

	/**
	 * Pages are built from the outer dataList field on each call, so when mHandler assigns a new
	 * list the adapter sees it without being re-created.
	 */
	class adapter extends PagerAdapter {
		/**
		 * Set to the page count on every notifyDataSetChanged and counted down in getItemPosition.
		 */
		private int mChildCount = 0;

		@Override
		public int getCount() {
			return dataList.size();
		}

		/**
		 * Copies into the existing list object instead of replacing it; a null list is ignored.
		 */
		public void initList(List<UserInfo> mList) {
			if (mList != null) {
				dataList.clear();
				dataList.addAll(mList);
				this.notifyDataSetChanged();
			}
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated card itself as the page key, so an identity
			// comparison is enough.
			return view == object;
		}

		/**
		 * mChildCount comes from a list size and is only decremented while positive, so it is
		 * never negative. Every path therefore returns POSITION_NONE, and the pager rebuilds each
		 * page on every refresh.
		 */
		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			if (mChildCount != 0) {
				return super.getItemPosition(object);
			}
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(mContext,
					R.layout.preview_card_view, null);
			UserInfo userInfo = dataList.get(position);
			if (userInfo != null) {

				ImageView userpic_show = (ImageView) view
						.findViewById(R.id.iv_userpic_show);
				ProgressBar card_progressbar = (ProgressBar) view
						.findViewById(R.id.pb_card_progressbar);

				ImageView operate_gender = (ImageView) view
						.findViewById(R.id.iv_operate_gender);
				TextView operate_age = (TextView) view
						.findViewById(R.id.tv_operate_age);
				LinearLayout operate_location_root = (LinearLayout) view
						.findViewById(R.id.ll_operate_location_root);
				TextView operate_location = (TextView) view
						.findViewById(R.id.tv_operate_location);

				displayImage(userInfo.getUrl1(), userpic_show, card_progressbar);
				int gender = userInfo.getGender();
				int age = userInfo.getAge();
				Double lat = userInfo.getLat();
				Double lon = userInfo.getLon();
				// Only BOY (0) gets the man icon; any other value shows the woman icon.
				if (gender == BOY) {
					operate_gender.setImageResource(R.drawable.opeac_man_icon);
				} else {
					operate_gender
							.setImageResource(R.drawable.opeac_woman_icon);
				}
				operate_age.setText(age + "");
				// The distance row appears only when both the card's and this device's coordinates
				// are below 99999.0 and the distance is at most 1000.0; for example 3.6 shows as
				// 4km, while 1000.4 hides the row.
				if (lat != null && lon != null && lat < 99999.0
						&& lon < 99999.0) {
					if (latitude < 99999.0 && longitude < 99999.0) {
						// Stores this device's coordinates in the shared Constant fields as a side
						// effect of building a card.
						Constant.lat = latitude;
						Constant.lon = longitude;
						operate_location_root.setVisibility(View.VISIBLE);
						// Arguments are ordered as own latitude, card latitude, own longitude,
						// card longitude.
						double distance = Utils
								.getDistatce(latitude, lat, longitude, lon);
						if (distance > 1000.0) {
							operate_location_root.setVisibility(View.INVISIBLE);
						} else {
							operate_location
									.setText(getUintDistance(distance));
						}

					} else {
						operate_location_root.setVisibility(View.INVISIBLE);
					}
				} else {
					operate_location_root.setVisibility(View.INVISIBLE);
				}

			}
			container.addView(view);
			return view;
		}

	}


	/**
	 * Bound to the thread that constructs the activity, so handleMessage runs there; action posts
	 * parsed replies here instead of touching the views itself.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETPREVIEW_RESPONSE:
				PreviewBack previewBack = (PreviewBack) msg.obj;
				if (previewBack != null) {

					ArrayList<UserInfo> user_info = previewBack
							.getUser_info();
					if (user_info != null) {
						// Replaces the list reference rather than copying it, which the adapter
						// picks up because it reads the field.
						dataList = user_info;
						loadImage();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						} else {
							adapter = new adapter();
							viewpager.setAdapter(adapter);
						}
						// Written as 1/N even for an empty list, giving 1/0.
						preview_pagenum.setText(1 + "/"
								+ dataList.size());
					}
				}
				break;
			}

		};
	};

	/**
	 * 格式化距离
	 */
	private String getUintDistance(Double distance) {
		// A null distance yields 0km; otherwise the value is rounded to the nearest whole number,
		// so 0.4 gives 0km and 2.5 gives 3km.
		String uintDistance = "0km";
		if (distance != null) {
			int tempDistance = (int) Math.round(distance);
			uintDistance = tempDistance + "km";
		}
		return uintDistance;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ImageLoader.getInstance() is a process-wide singleton, so this clears cached bitmaps for
		// the whole app, not just this screen.
		ImageLoader.getInstance().clearMemoryCache();
		if (viewpager != null) {
			viewpager.removeAllViews();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_preview_signup:
			// Opens the first registration screen and closes this one.
			Intent intent = new Intent(PreviewActivity.this,
					RegisterActivity1.class);
			startActivity(intent);
			finish();
			ExitSystem();
			break;

		case R.id.tv_preview_privacy:
			Intent privacyIntent = new Intent(mContext, PrivacyActivity.class);
			startActivity(privacyIntent);
			break;

		default:
			break;
		}
	}

	@Override
	public void action(int actionCode, String resultStr, int httpFlag) {
		// Runs on every callback regardless of flag or outcome, posting the toast through
		// runOnUiThread so it is shown on the UI thread.
		if (!HttpTools.hasNetWork(mContext)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mContext, PreviewActivity.this.getString(R.string.network_info), Toast.LENGTH_SHORT).show();
				}
			});
		}
		// A failed request whose result string is exactly "105" gets the server-error toast; other
		// failure strings are only logged.
		if (actionCode == EVENT_GET_DATA_FAIL) {
			if (!TextUtils.isEmpty(resultStr)) {
				if ("105".equals(resultStr)) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(mContext, PreviewActivity.this .getString(R.string.server_error), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}
		if (!TextUtils.isEmpty(resultStr)) {
			LogUtil.e("action", resultStr);
		}
		// The dialog is dismissed for every reply to this request, success or failure, before the
		// body is examined.
		if (httpFlag == GETPREVIEW_REQUEST) {
			dismissWaitingDialog();
			if (actionCode == EVENT_GET_DATA_SUCCESS) {
				if (!TextUtils.isEmpty(resultStr)) {
					PreviewBack previewBack = GsonUtil
							.jsonToBean(resultStr, PreviewBack.class);
					if (previewBack != null) {

						// Only state 10000 is forwarded; any other state leaves the pager and
						// counter as they were.
						if (previewBack.getState() == 10000) {
							Message message = Message.obtain();
							message.what = GETPREVIEW_RESPONSE;
							message.obj = previewBack;
							mHandler.sendMessage(message);
						}
					}
				}
			}
		}
	}

}
