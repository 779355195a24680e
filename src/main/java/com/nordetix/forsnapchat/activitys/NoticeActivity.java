/*
 * Shows a paged list of "like" and "match" notices for the user token kept in shared preferences,
 * and lets the user filter it to all, matches or likes. init reads the token and starts the first
 * load. sendPost builds a NoticeParam from currentFlag, loadType and currentPage and hands it to
 * HttpManage, whose reply comes back through action. action posts the parsed reply to mHandler,
 * which replaces or extends userList and drives the pull-to-refresh and load-more state of the
 * list. loadType and currentPage are shared between the request and reply sides, and the overflow
 * popup changes currentFlag before starting a new refresh.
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
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.bean.request.NoticeParam;
import com.nordetix.forsnapchat.bean.response.MessageInfo;
import com.nordetix.forsnapchat.bean.response.NoticeBack;
import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.net.HttpRequestListener;
import com.nordetix.forsnapchat.utils.DensityUtil;
import com.nordetix.forsnapchat.utils.GsonUtil;
import com.nordetix.forsnapchat.utils.LogUtil;
import com.nordetix.forsnapchat.zview.zrclistview.SimpleFooter;
import com.nordetix.forsnapchat.zview.zrclistview.SimpleHeader;
import com.nordetix.forsnapchat.zview.zrclistview.ZrcAbsListView;
import com.nordetix.forsnapchat.zview.zrclistview.ZrcListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NoticeActivity extends BaseActivity implements HttpRequestListener{

	/**
	 * Used as the context for the detail screen intents and for inflating list rows inside
	 * MyAdapter.
	 */
	private Context mContext = this;
	private ZrcListView listView;
	private MyAdapter mAdapter;
	private ArrayList<MessageInfo> userList;
	/**
	 * Number of the last page merged into userList; set back to 1 when a refresh succeeds and
	 * raised by one when a load-more succeeds.
	 */
	private int currentPage = 1;
	/**
	 * Passed to HttpManage as the request flag; action ignores any reply that does not carry this
	 * value.
	 */
	private final int NOTICE_REQUEST = 1;
	private final int NOTICE_RESPONSE = 10;
	private final int NOTICE_FAIL = 11;
	private final int REFRESH = 0;
	private final int LOADMORE = 1;
	/**
	 * Set before each sendPost and read again when the reply is handled, so it decides whether a
	 * reply replaces userList or is appended to it.
	 */
	private int loadType = REFRESH;
	/**
	 * Page size threshold: load-more stays enabled only while userList holds at least this many
	 * items.
	 */
	private final int LOADCOUNT = 20;
	private SharedPreferences sp;
	private String usertoken;
	private Toolbar toolbar;
	
	private RelativeLayout rl_pup_all;
	private RelativeLayout rl_pup_match;
	private RelativeLayout rl_pup_like;
	private ImageView all_check;
	private ImageView match_check;
	private ImageView like_check;
	
	private PopupWindow popWind;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setParentContentView(R.layout.activity_notice);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notice_menu, menu);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Home closes the screen and the overflow item opens the filter popup; either way the
		// event still goes on to the base class.
		switch (item.getItemId()) {
		
		case android.R.id.home:
			finish();
			break;
		case R.id.notice_overflow:
			popUpMyOverflow();
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Needs toolbar to be set already, so findAllView must run before init.
	 */
	private void initActionBar(){
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.notice_title_name));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Uses reflection on the framework's internal menu builder to make menu icons show. If the
	 * class or field is not found, the exception is only printed and the menu is left as it was.
	 */
	public void setOverflowIconVisiable(Menu menu) {
		try {
			Field field;
			field = Class.forName("com.android.internal.view.menu.MenuBuilder")
			.getDeclaredField("mOptionalIconsVisible");
			if (field != null) {
				field.setAccessible(true);
				field.set(menu, true);
			}
		} catch (ClassNotFoundException e) {
				e.printStackTrace();
		} catch (NoSuchFieldException e) {
				e.printStackTrace();
		} catch (IllegalArgumentException e) {
				e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}
	
	public  void popUpMyOverflow(){

		// The top of the visible frame is used as the y offset, so the popup opens just below the
		// area the status bar takes.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int xOffset = DensityUtil.dip2px(this, 5);
		int yOffset = frame.top;
		View popView = getLayoutInflater().inflate(R.layout.action_overflow_popwindow, null);

		initPopView(popView);
		// A new focusable popup, 117dp wide, is built on every open; the transparent background
		// below lets taps outside it close it.
		popWind = new PopupWindow(popView, DensityUtil.dip2px(this, 117), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

		popWind.setBackgroundDrawable(dw);
		popWind.setOutsideTouchable(true);
		popWind.setAnimationStyle(android.R.style.Animation_Dialog);
		

		popWind.showAtLocation(toolbar, Gravity.RIGHT | Gravity.TOP, xOffset, yOffset);
	}
	
	/**
	 * Does nothing when no popup has been made yet or the popup is already hidden.
	 */
	protected void disMissPop(){
		if(popWind != null && popWind.isShowing()){
			popWind.dismiss();
		}
	}

	/**
	 * The popup views are found again for each new popup, so these fields always point at the
	 * popup currently open.
	 */
	private void initPopView(View popView){
		rl_pup_all = (RelativeLayout) popView.findViewById(R.id.rl_pup_all);
		rl_pup_match = (RelativeLayout) popView.findViewById(R.id.rl_pup_match);
		rl_pup_like = (RelativeLayout) popView.findViewById(R.id.rl_pup_like);
	    all_check = (ImageView) popView.findViewById(R.id.iv_all_check);
		match_check = (ImageView) popView.findViewById(R.id.iv_match_check);
		like_check = (ImageView) popView.findViewById(R.id.iv_like_check);
		
		setPupListner();
		// All check marks are hidden first, then only the one for currentFlag is shown.
		setCheckInvisible();
		setCheckVisible();
	}
	
	private void setPupListner(){
		rl_pup_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the filter that is already selected skips the reload and only closes the
				// popup.
				if(currentFlag != ALLFLAG){
					currentFlag = ALLFLAG;
					setCheckInvisible();
					setCheckVisible();
					showWaitingDialog();
					loadType = REFRESH;
					// The request uses the currentFlag set just above and asks for page 1.
					sendPost();
					// The old items are cleared, and the adapter told, once the new request is
					// sent; the response replaces userList, because loadType is REFRESH.
					if(userList != null){
						userList.clear();
						if(mAdapter != null){
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				
				// The popup closes 200 ms after the tap, so the moved check mark is shown briefly
				// first.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						disMissPop();
					}
				}, 200);
				
			}
		});
		
		rl_pup_match.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentFlag != MATCHFLAG){
					currentFlag = MATCHFLAG;
					setCheckInvisible();
					setCheckVisible();
					showWaitingDialog();
					loadType = REFRESH;
					sendPost();
					if(userList != null){
						userList.clear();
						if(mAdapter != null){
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						disMissPop();
					}
				}, 200);
			}
		});
		
		rl_pup_like.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentFlag != LIKEFLAG){
					currentFlag = LIKEFLAG;
					setCheckInvisible();
					setCheckVisible();
					showWaitingDialog();
					loadType = REFRESH;
					sendPost();
					if(userList != null){
						userList.clear();
						if(mAdapter != null){
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						disMissPop();
					}
				}, 200);
			}
		});
	}
	
	/**
	 * Before the first popup is opened these views are still null, so the method returns without
	 * doing anything.
	 */
	private void setCheckInvisible(){
		if(all_check == null || match_check == null || like_check == null){
			return;
		}
		all_check.setVisibility(View.INVISIBLE);
		match_check.setVisibility(View.INVISIBLE);
		like_check.setVisibility(View.INVISIBLE);
	}
	
	private void setCheckVisible(){
		if(all_check == null || match_check == null || like_check == null){
			return;
		}
		switch (currentFlag) {
		case ALLFLAG:
			all_check.setVisibility(View.VISIBLE);
			break;
		case MATCHFLAG:
			match_check.setVisibility(View.VISIBLE);
			break;
		case LIKEFLAG:
			like_check.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	protected void findAllView() {
		toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		listView = (ZrcListView) findViewById(R.id.zlv_notice_listview);
	}

	@Override
	protected void init() {
		initActionBar();
		// Sets the divider colour and height, and gives the list a pull-down header and a
		// load-more footer in the title colour.
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.black_26)));
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.listitem_gap));
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(getResources().getColor(R.color.title_bg));
		header.setCircleColor(getResources().getColor(R.color.title_bg));
		listView.setHeadable(header);
		
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(getResources().getColor(R.color.title_bg));
		listView.setFootable(footer);
		
		// Without a stored token the screen closes before any request; otherwise an empty list is
		// made and the first page is requested as a refresh.
		sp = getSharedPreferences("ForSnapchat", Context.MODE_PRIVATE);
		usertoken = sp.getString("usertoken", "");
		if(TextUtils.isEmpty(usertoken)){
			finish();
		}else{
			userList = new ArrayList<>();
			
			sendPost();
		}
	}
	
	protected void refresh(){
		loadType = REFRESH;
		sendPost();
	}
	
	protected void loadMore(){
		loadType = LOADMORE;
		sendPost();
	}

	@Override
	protected void setListener() {
		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			
			@Override
			public void onItemClick(ZrcListView parent, View view, int position,
					long id) {
				// Guards against a tap on a row that no longer matches an item, for example right
				// after a filter switch clears the list.
				if(userList == null || userList.size() <= position){
					return;
				}
				MessageInfo messageInfo = userList.get(position);
				if(messageInfo == null || messageInfo.getUserinfo() == null){
					return;
				}
				// Type 2 opens the match screen; any other type opens the like screen. Both get
				// the notice's user info as the "userInfo" extra.
				if(messageInfo.getType() == 2){//匹配信息
					Intent intent = new Intent(mContext, MatchActivty.class);
					intent.putExtra("userInfo", messageInfo.getUserinfo());
					startActivity(intent);
				}else{//喜欢信息
					Intent intent = new Intent(mContext, LikeActivity.class);
					intent.putExtra("userInfo", messageInfo.getUserinfo());
					startActivity(intent);
				}
			}
		});
		// Pulling the list down starts a refresh, and reaching the footer starts a load-more.
		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			
			@Override
			public void onStart() {
				refresh();
			}
		});
		
		
		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			
			@Override
			public void onStart() {
				loadMore();
			}
		});
		
	}
	
	private final int ALLFLAG = 2;
	private final int MATCHFLAG = 1;
	private final int LIKEFLAG = 0;
	/**
	 * Starts at ALLFLAG, so the first load asks for every notice and the popup first marks "all".
	 */
	private int currentFlag = ALLFLAG;
	
	private void sendPost(){
		NoticeParam noticeParam = new NoticeParam();
		noticeParam.setPlat(2);
		noticeParam.setUsertoken(usertoken);
		noticeParam.setFlag(currentFlag);//2为全部，1为match，0为like
		// A refresh asks for the first page, a load-more for the page after the last loaded one.
		noticeParam.setPageno(loadType == REFRESH ? 1 : currentPage + 1);
		
		String jsonString = GsonUtil.objectToJson(noticeParam);
		
		String url = "https://api.example/ExcavateSnapchatWeb/message/getLikeUser.do";
		
		// If the parameters serialize to an empty string, no request is made and action is never
		// called for it.
		if(!TextUtils.isEmpty(jsonString)){
			HttpManage httpManage = new HttpManage(this, url, jsonString, NOTICE_REQUEST);
			httpManage.start();
		}

	}
	
	/**
	 * Formats a millisecond timestamp as month and day in the default time zone and swaps the dash
	 * for a slash, so a time on 5 March gives "03/05".
	 */
	private String getTime(long date_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd",
				Locale.SIMPLIFIED_CHINESE);
		String time = sdf.format(new Date(date_time));
		if(!TextUtils.isEmpty(time)){
			time = time.replace("-", "/");
		}
		return time;
	}
	
	/**
	 * 加载图片到ImageView
	 * 
	 * @param url
	 * @param imageview
	 */
	private void loadImage(String url, ImageView imageview) {
		// Every listener callback is empty, so a failed or cancelled load leaves the view showing
		// whatever the image loader's own settings display.
		ImageLoader.getInstance().displayImage(url, imageview, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
						switch (failReason.getType()) {

						case IO_ERROR:
							break;
						case DECODING_ERROR:
							break;
						case NETWORK_DENIED:
							break;
						case OUT_OF_MEMORY:
							break;
						case UNKNOWN:
							break;
						}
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

	
	@Override
	public void action(int actionCode, String resultStr, int httpFlag) {
		LogUtil.e("action-------------");
		// The raw reply is logged only when it is not empty.
		if(!TextUtils.isEmpty(resultStr)){
			LogUtil.e("action", resultStr);
		}
		
		// Every reply to this request closes the waiting dialog. actionCode EVENT_GET_DATA_SUCCESS with state 10000
		// reaches mHandler as NOTICE_RESPONSE; any other reply as NOTICE_FAIL, which ends a running
		// refresh or load-more, and the list stays as it was.
		if(httpFlag == NOTICE_REQUEST){
			dismissWaitingDialog();
			if(actionCode == EVENT_GET_DATA_SUCCESS  && !TextUtils.isEmpty(resultStr)){
				NoticeBack noticeBack = GsonUtil.jsonToBean(resultStr, NoticeBack.class);
				if(noticeBack != null && noticeBack.getState() == 10000){
					Message message = Message.obtain();
					message.what = NOTICE_RESPONSE;
					message.obj = noticeBack;
					mHandler.sendMessage(message);
					return;
				}
			}
			mHandler.sendEmptyMessage(NOTICE_FAIL);
		}
	}

	/**
	 * Created together with the activity, so its messages, and so all changes to the list and its
	 * adapter, run on the looper of that thread.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NOTICE_RESPONSE:
				NoticeBack noticeBack = (NoticeBack) msg.obj;
				if(noticeBack != null){
					
					ArrayList<MessageInfo> temp = noticeBack.getMessage_info();
					// A non-empty page either replaces or extends the list; an empty or missing
					// page goes to the else branch below.
					if(temp != null && temp.size() > 0){
						if(loadType == REFRESH){
							// The adapter reads the userList field on every call, so swapping in
							// the new list only needs a notify.
							userList = temp;
							if(mAdapter == null){
								mAdapter = new MyAdapter();
	                			listView.setAdapter(mAdapter);
	                		}else{
	                			mAdapter.notifyDataSetChanged();
	                		}
	                		listView.setRefreshSuccess(getString(R.string.refresh_success));
	                		currentPage = 1;
						}else{
							if(userList != null){
								// The new items go after the existing ones; for example, 20 loaded
								// items plus a 20-item page give 40 rows, and currentPage goes
								// from 1 to 2.
								userList.addAll(userList.size(), temp);
								if(mAdapter == null){
									mAdapter = new MyAdapter();
		                			listView.setAdapter(mAdapter);
		                		}else{
		                			mAdapter.notifyDataSetChanged();
		                		}
		                		listView.setLoadMoreSuccess();
								currentPage += 1;
							}
						}
						
						// Load-more stays enabled once the list holds a full page (LOADCOUNT items
						// or more); an empty answer stops it below.
						if(userList != null && userList.size() >= LOADCOUNT ){
							SimpleFooter footable = listView.getFootable();
							if (footable != null) {
								footable.setCircleColor(getResources().getColor(R.color.list_foot_Circlecolor));
			                }
							// With a full page the footer circle gets its visible colour and
							// load-more stays available.
							listView.startLoadMore();
						}else{
							SimpleFooter footable = listView.getFootable();
							if (footable != null) {
								footable.setCircleColor(getResources().getColor(R.color.transparent));
			                }
							listView.stopLoadMore();
						}
					}else{
						// For an empty page, userList is not changed. On a filter switch it was
						// cleared already, so the list shows no rows; otherwise the old rows stay.
						// Both the refresh and the load-more indicators are ended.
						SimpleFooter footable = listView.getFootable();
						if (footable != null) {
							footable.setCircleColor(getResources().getColor(R.color.transparent));
		                }
						if(mAdapter == null){
	            			mAdapter = new MyAdapter();
	            			listView.setAdapter(mAdapter);
	            		}else{
	            			mAdapter.notifyDataSetChanged();
	            		}
						listView.setRefreshSuccess(getString(R.string.refresh_success));
						listView.stopLoadMore();
					}
					
				}
				break;

			case NOTICE_FAIL:
				// A failed reply ends whichever indicator belongs to the current loadType and
				// leaves userList unchanged.
				if(loadType == REFRESH){
					listView.setRefreshFail(getString(R.string.refresh_fail));
				}else{
					listView.stopLoadMore();
				}
				break;

			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Built only by mHandler, after init has created userList, so getCount sees a non-null list.
	 * Rows come straight from the activity's userList field.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; the item click handler reads userList by
			// position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates the layout and caches its child views in a ViewHolder stored as
			// the tag; a reused row takes its holder back from the tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.listitem_notice, null);
				holder.profile = (ImageView) convertView.findViewById(R.id.iv_notice_profile);
				holder.item_match = (ImageView) convertView.findViewById(R.id.iv_notice_item_match);
				holder.info = (TextView) convertView.findViewById(R.id.iv_notice_info);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row is given a fixed height of 56dp every time it is bound.
			ZrcAbsListView.LayoutParams layoutParams = new ZrcAbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 56));
			convertView.setLayoutParams(layoutParams);
			if(userList != null && position < userList.size()){
				MessageInfo messageInfo = userList.get(position);
				if(messageInfo != null){
					if(messageInfo.getUserinfo() != null){
						loadImage(messageInfo.getUserinfo().getUrl1(), holder.profile);
					}
					int type = messageInfo.getType();
					Long date_time = messageInfo.getDate_time();
					String time = getTime(date_time);
					if(type == 2){//match
						holder.item_match.setVisibility(View.VISIBLE);
						// The "#" in the string resource is replaced by the formatted date, for
						// example "03/05", and the match icon is shown only for type 2.
						String notice_match_you = getString(R.string.notice_match_you).replace("#", time);
						holder.info.setText(notice_match_you);
					}else{//like
						holder.item_match.setVisibility(View.INVISIBLE);
						String notice_like_you = getString(R.string.notice_like_you).replace("#", time);
						holder.info.setText(notice_like_you);
					}
				}
			}
			
			return convertView;
		}
		
	}
	/**
	 * Holds the three child views of one row so they are looked up only once per inflated view.
	 */
	class ViewHolder{
		ImageView profile;
		TextView info;
		ImageView item_match;
	}
	
}
