/*
 * Shows one user's profile card: up to three photos in a ViewPager with dot indicators, a gender
 * icon, the age and a distance row. It also has like and unlike buttons and an overflow popup with
 * a report action. The serialized UserInfo and startFrom come from the launching intent, and the
 * user token comes from shared preferences; if either the token or the user is missing, the screen
 * finishes at once. Like and unlike start a background request through HttpManage and move on
 * immediately, without waiting for the reply: to the match screen when startFrom is 1, otherwise
 * back to the caller with the chosen flag as the result. Replies reach action(), told apart by the
 * request code given to HttpManage, and a successful report posts to mHandler to show a toast.
 */
package com.nordetix.forsnapchat.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nordetix.forsnapchat.Constant;
import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.bean.request.ReportParam;
import com.nordetix.forsnapchat.bean.request.ToLikeParam;
import com.nordetix.forsnapchat.bean.response.ResponseBase;
import com.nordetix.forsnapchat.bean.response.UserInfo;
import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.net.HttpRequestListener;
import com.nordetix.forsnapchat.utils.DensityUtil;
import com.nordetix.forsnapchat.utils.GsonUtil;
import com.nordetix.forsnapchat.utils.LogUtil;
import com.nordetix.forsnapchat.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description  用户信息详情界面
 */
public class DetailActivity extends BaseActivity implements  View.OnClickListener,HttpRequestListener{
	private Context mContext = this;
	private UserInfo userInfo;
	private SharedPreferences sp;
	private String usertoken; 
	/**
	 * Either FROMOPERATE (0) or FROMLIKE (1). It is 0 when the extra is missing, and it decides
	 * where goNext goes.
	 */
	private int startFrom;
	private int clickWhich = 0;
	private final int FIRSTICON = 0;
	private final int SECONDICON = 1;
	private final int THIRDICON = 2;
	//请求标示
	private final int SENDLIKE_REQUEST = 1;
	private final int REPORT_REQUEST = 2;
	private final int SENDLIKE_RESPONSE = 10;
	private final int REPORT_RESPONSE = 11;
	//喜欢操作
	private final int UNLIKEFLAG = 0;
	private final int LIKEFLAG = 1;
	/**
	 * Sent to the server by toLikePost and returned to the caller by goNext: 0 means unlike, 1
	 * means like.
	 */
	private int currentFlag = UNLIKEFLAG;
	//性别
	private final int MAN_FLAG = 0;
	private final int WOMAN_FLAG = 1;
	//来自操作
	private final int FROMOPERATE = 0;
	private final int FROMLIKE = 1;
	//弹出窗口
	private PopupWindow popWind ;
	// 自定义控件
	// toolBar
	private Toolbar toolbar;
	// 图片查看
	private ViewPager viewPager;
	// 小圆点
	private ImageView point1;
	private ImageView point2;
	private ImageView point3;
	//判断哪个部位是否被选择
	private ArrayList<ImageView> pointList ;
	// 数据源
	private ArrayList<String> dataList;
	// 不喜欢Button
	private Button detail_unlike;
	// 喜欢Button
	private Button detail_like;
	// 性别
	private ImageView detail_gender;
	// 年龄
	private TextView detail_age;
	//位置
	private TextView detail_location;
	private LinearLayout detail_location_root;
	//屏幕的宽高
	private int windowWidth;
	private int windowHeigth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before super.onCreate, because BaseActivity.onCreate sets the content
		// view from this id.
		setParentContentView(R.layout.activity_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.detail_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home finishes the screen here. The super call then still runs BaseActivity's back()
			// hook.
			finish();
			break;
		case R.id.detail_overflow:
			showpopOverflow();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 初始化操作条
	 */
	private void initActionBar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.detail_title_name));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void findAllView() {
		// toolbar
		toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		// viewPager
		viewPager = (ViewPager) findViewById(R.id.vp_detail_viewpager);
		// point
		point1 = (ImageView) findViewById(R.id.iv_detail_point1);
		point2 = (ImageView) findViewById(R.id.iv_detail_point2);
		point3 = (ImageView) findViewById(R.id.iv_detail_point3);
		// button unlike
		detail_unlike = (Button) findViewById(R.id.bt_detail_unlike);
		// button like
		detail_like = (Button) findViewById(R.id.bt_detail_like);
		//gender
		detail_gender = (ImageView) findViewById(R.id.iv_detail_gender);

		//age
		detail_age = (TextView) findViewById(R.id.tv_detail_age);
		//location
		detail_location = (TextView) findViewById(R.id.tv_detail_location);
		detail_location_root = (LinearLayout) findViewById(R.id.tv_detail_location_root);
	}

	@Override
	protected void init() {
		initActionBar();
		Intent intent = getIntent();
		if (intent!= null) {
			// startFrom falls back to 0 when the extra is absent, and userInfo stays null.
			startFrom = intent.getIntExtra("startFrom", 0);
			userInfo = (UserInfo) intent.getSerializableExtra("userInfo");
		}
		sp = getSharedPreferences("ForSnapchat", Context.MODE_PRIVATE);
		usertoken = sp.getString("usertoken", "");
		// Both the token and the user are required. Without them the screen finishes, but
		// BaseActivity.onCreate still goes on to call setListener.
		if (!TextUtils.isEmpty(usertoken)&& userInfo!= null) {
			setCardInfo(userInfo);
			pointList = new ArrayList<ImageView>();
			pointList.add(point1);
			pointList.add(point2);
			pointList.add(point3);
			// 初始化dataList
			dataList = new ArrayList<String>();
			if (!TextUtils.isEmpty(userInfo.getUrl1())) {
				dataList.add(userInfo.getUrl1());
			}
			if (!TextUtils.isEmpty(userInfo.getUrl2())) {
				dataList.add(userInfo.getUrl2());
			}
			if (!TextUtils.isEmpty(userInfo.getUrl3())) {
				dataList.add(userInfo.getUrl3());
			}
			//获取屏幕的宽高
			windowWidth = DensityUtil.getWindowWidth(this);
			windowHeigth = DensityUtil.getWindowHeigth(this);
			//设置导航点
			setPointView();
			//设置适配器
			adapter adapter = new adapter();
			viewPager.setAdapter(adapter);
		}else {
			//退出当前Activity
			finish();
		}
	}

	@Override
	protected void setListener() {
		detail_unlike.setOnClickListener(this);
		detail_like.setOnClickListener(this);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			@Override
			public void onPageSelected(int position) {
				// ViewPager does not call onPageSelected for the first page it shows, so only
				// swipes update the highlighted dot.
				setPointChioce(position);
			}
		});
	}
	/**
	 * 发送举报请求
	 */
	private void sendReportPost() {
		if (!TextUtils.isEmpty(usertoken)&& userInfo!= null) {
			ReportParam reportParam = new ReportParam();
			// Both requests send plat 2 along with the caller's token.
			reportParam.setPlat(2);
			reportParam.setUsertoken(usertoken);
			reportParam.setUserid(userInfo.getUserid());
			String json = GsonUtil.objectToJson(reportParam);
			String url = "https://service.example/ExcavateSnapchatWeb/userinfo/ReportUsers.do";
			// The request starts only when serialization produced JSON. Its reply arrives in
			// action() tagged REPORT_REQUEST, and that is where the waiting dialog is closed.
			if (!TextUtils.isEmpty(json)) {
				HttpManage httpManage = new HttpManage(this,url,json,REPORT_REQUEST);
				httpManage.start();
			}
		}
	}
	/**
	 * 弹出菜单选项
	 */
	public void showpopOverflow(){
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The popup is anchored top-right: 5dp in from the right edge and pushed down by
		// frame.top, the top of the visible window area, so it sits below the status bar.
		int xOffset = DensityUtil.dip2px(this, 5f);
		int yOffset = frame.top;
		View popView = getLayoutInflater().inflate(R.layout.detail_overflow_popwindow, null);
		initPopView(popView);
		popWind = new PopupWindow(popView,DensityUtil.dip2px(this, 117f),ViewGroup.LayoutParams.WRAP_CONTENT,true);
		// A PopupWindow needs a background drawable for outside touches to dismiss it, so a
		// transparent one is set.
		ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
		popWind.setBackgroundDrawable(drawable);
		popWind.setOutsideTouchable(true);
		popWind.setFocusable(true);
		popWind.setAnimationStyle(android.R.style.Animation_Dialog);
		popWind.showAtLocation(toolbar,Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);
	}
	/**
	 * 取消pop
	 */
	protected void disMissPop(){
		if (popWind!= null && popWind.isShowing()) {
			popWind.dismiss();
		}
	}

	/**
	 * 初始化popview里面控件
	 * @param popView
	 */
	private void initPopView(View popView){
		View pup_inform = popView.findViewById(R.id.detail_pup_inform);
		pup_inform.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disMissPop();
				// The popup closes first, then the waiting dialog covers the screen while the
				// report request runs.
				showWaitingDialog();
				sendReportPost();
			}
		});
	}
	/**
	 * 设置信息
	 */
	private void setCardInfo(UserInfo userInfo){
		if (userInfo!= null) {
			//性别
			int gender = userInfo.getGender();
			//年龄
			int age = userInfo.getAge();
			//用户经纬度
			Double lat = userInfo.getLat();
			Double lon = userInfo.getLon()       ;
			if (gender == MAN_FLAG) {
				detail_gender.setImageResource(R.drawable.opeac_man_icon);
			}else {
				detail_gender.setImageResource(R.drawable.opeac_woman_icon);
			}
			detail_age.setText(age+"");
			// The location row is shown only when both coordinates are present and below 99999.
			// Anything else hides it.
			if (lat!= null && lon !=null&& lat < 99999 && lon<99999) {
				//有用户经纬度计算距离
				if (userInfo != null && userInfo.getLat() < 99999 && userInfo.getLon()<99999) {
					detail_location_root.setVisibility(View.VISIBLE);
					// The distance is taken between the user's coordinates and those held in
					// Constant. Over 1000 hides the row. Otherwise, for example, 12.6 is shown as
					// "13km".
					double distance = Utils.getDistatce(Constant.lat, lat, Constant.lon, lon);
					if (distance > 1000) {
						// INVISIBLE rather than GONE, so the row keeps its space in the layout.
						detail_location_root.setVisibility(View.INVISIBLE);
					}else {
						detail_location.setText(getUintDistance(distance));
					}
				}else {
					detail_location_root.setVisibility(View.INVISIBLE);
				}
			}else {
				//用户没有经纬度去掉图标
				detail_location_root.setVisibility(View.INVISIBLE);
			}
		}
	}
	private String getUintDistance(Double distance) {
		String uintDistance = "0km";
		int tempDistance = 0;
		if (distance!= null) {
			// Math.round gives the nearest whole number, so 0.4 becomes "0km". A null distance
			// keeps the "0km" default.
			tempDistance = (int) Math.round(distance);
			uintDistance = tempDistance+"km";
		}
		return uintDistance;
	}
	/**
	 * Computes a planar distance from a fixed origin. Each degree difference is turned into a
	 * length with π/180 and the constant 12656. The longitude difference is also scaled by the
	 * cosine of the mean latitude, and the two lengths are combined with Pythagoras.
	 */
	private Double getDistance(Double lat,Double lon) {
		Double   originLon=10.9085;
		Double   originLat=5.9078;
		return Math.sqrt( (lon -originLon) * Math.PI *12656*Math.cos(((lat +originLat)/2) * Math.PI /180) / 180 *(lon -originLon) * Math.PI *12656*Math.cos(((lat +originLat)/2) * Math.PI /180)/180+
                (lat -originLat)* Math.PI *12656/ 180 *(lat -originLat)* Math.PI *12656/ 180 );
	}
	/**
	 * 设置圆点
	 */
	private void setPointView(){
		if (dataList != null && dataList.size() > 0) {
			// One photo hides every dot, two photos show the first two dots, and three show all of
			// them. An empty list never reaches this switch, so the dots keep their layout state.
			switch (dataList.size()) {
			case 1:
				point1.setVisibility(View.GONE);
				point2.setVisibility(View.GONE);
				point3.setVisibility(View.GONE);
				break;
			case 2:
				point1.setVisibility(View.VISIBLE);
				point2.setVisibility(View.VISIBLE);
				point3.setVisibility(View.GONE);
				break;
			case 3:
				point1.setVisibility(View.VISIBLE);
				point2.setVisibility(View.VISIBLE);
				point3.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 选择哪个点
	 */
	private void setPointChioce(int position){
		if (dataList!= null && dataList.size() > 0) {
			// Positions beyond the number of photos are ignored.
			if (position < dataList.size()) {
				switch (position) {
				case 0:
					// All dots are reset first, so exactly one dot is highlighted after each
					// selection.
					setPointUnSelect();
					point1.setImageResource(R.drawable.point_select);
					break;
				case 1:
					setPointUnSelect();
					point2.setImageResource(R.drawable.point_select);
					break;
				case 2:
					setPointUnSelect();
					point3.setImageResource(R.drawable.point_select);
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * 全都选择不被选中
	 */
	private void setPointUnSelect(){
		point1.setImageResource(R.drawable.point_unselect);
		point2.setImageResource(R.drawable.point_unselect);
		point3.setImageResource(R.drawable.point_unselect);
	}

	class adapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Reads the activity's dataList directly, so the adapter and the activity share one
			// list.
			return dataList.size();
		}

		/**
		 * notifyDataSetChanged sets this to the page count, and getItemPosition counts it down.
		 */
		private int mChildCount = 0;

		/**
		 * Replaces the shared list's contents in place, then triggers a refresh.
		 */
		public void initList(List<String> mList) {
			if (mList!= null) {
				dataList.clear();
				dataList.addAll(mList);
				notifyDataSetChanged();
			}
		}

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			// Each page object is the ImageView itself, so removing it and isViewFromObject both
			// work on that same view.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// The counter only drops while it is positive, so it never goes negative, and every
			// call returns POSITION_NONE. That makes the ViewPager rebuild each page after a
			// refresh.
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			} else if (mChildCount != 0) {
				return super.getItemPosition(object);
			}
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page gets a new center-cropped ImageView. The image loads from the URL at the
			// same position in dataList.
			final ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			displayImage(position,imageView);
			container.addView(imageView);
			return imageView;
		}

	}
	/**
	 * 加载网络图片
	 * @param position
	 * @param imageView
	 */
	private void displayImage(int position,final ImageView imageView){
		if (dataList!= null && dataList.size() > 0) {
			if (position < dataList.size()) {
				String url = dataList.get(position);
				ImageLoader.getInstance().displayImage(url, imageView,new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The view is cleared when loading starts. The other callbacks do nothing,
						// so a failed load leaves the page blank.
						imageView.setImageBitmap(null);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			}
		}
	}

	/**
	 * 设置喜欢动作
	 */
	private void toLikePost(int flag) {
		if (userInfo!= null) {
			ToLikeParam toLikeParam = new ToLikeParam();
			toLikeParam.setPlat(2);
			toLikeParam.setUsertoken(usertoken);
			// The target user goes in userid2. The sender is identified by the token.
			toLikeParam.setUserid2(userInfo.getUserid());
			toLikeParam.setFlag(flag);
			String json = GsonUtil.objectToJson(toLikeParam);
			String url  = "https://service.example/ExcavateSnapchatWeb/message/LikeUser.do";
			if (!TextUtils.isEmpty(json)) {
				HttpManage httpManage = new HttpManage(this, url, json, SENDLIKE_REQUEST);
				httpManage.start();
			}
		}
	}

	/**
	 * 判断下一步
	 */
	private void goNext(){
		// From a like, the same userInfo is passed on to MatchActivty and this screen finishes; a
		// null user leaves the screen open. Otherwise currentFlag is returned with RESULT_OK, and
		// the intent's component only travels inside the result data.
		if (startFrom == FROMLIKE) {
			//match
			if (userInfo!=  null) {
				Intent intent = new Intent(mContext,MatchActivty.class);
				intent.putExtra("userInfo", userInfo);
				startActivity(intent);
				finish();
			}
		}else {
			//正常
			Intent intent = new Intent(mContext, OperateActivity.class);
			intent.putExtra("currentFlag", currentFlag);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_detail_unlike:
			currentFlag = UNLIKEFLAG;
			// The request runs on its own thread, and its reply is only logged, so goNext runs
			// without waiting for it.
			toLikePost(currentFlag);
			goNext();
			break;
		case R.id.bt_detail_like:
			currentFlag = LIKEFLAG;
			toLikePost(currentFlag);
			goNext();
			break;          
		default:
			break;
		}
	}

	@Override
	public void action(int actionCode, String resultStr,int httpFlag) {
		LogUtil.e("action-------------");
		if (!TextUtils.isEmpty(resultStr)) {
			LogUtil.e("action",resultStr);
		}
		if (httpFlag == SENDLIKE_REQUEST) {
			//判断http请求
			if (actionCode == EVENT_GET_DATA_SUCCESS&& !TextUtils.isEmpty(resultStr)) {
				//将json转换为bean
				ResponseBase responseBase = GsonUtil.jsonToBean(resultStr, ResponseBase.class);
				if (responseBase!= null) {
					responseBase.getState();
				}
			}
		}
		if (httpFlag == REPORT_REQUEST) {
			// The dialog is closed before the result is checked, so it also closes on failure.
			dismissWaitingDialog();
			//判断http请求
			if (actionCode == EVENT_GET_DATA_SUCCESS&& !TextUtils.isEmpty(resultStr)) {
				//将json转换为bean
				ResponseBase responseBase = GsonUtil.jsonToBean(resultStr, ResponseBase.class);
				// Only state 10000 counts as success and shows the toast. Any other reply is
				// silent.
				if (responseBase!= null && responseBase.getState() == 10000) {
					// The toast is shown through the Handler. The Handler is created with the
					// activity, so it runs on the thread that created the activity rather than the
					// one calling action().
					mHandler.sendEmptyMessage(REPORT_RESPONSE);
				}
			}
		}
	}
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REPORT_RESPONSE:
				Toast.makeText(mContext, getString(R.string.detail_report_success), Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
}
