/*
 * Runs the first-launch intro screen: it marks the app as launched in the "ForSnapchat"
 * preferences, starts a background lookup of the device location, and shows a three-page image
 * pager whose dots and caption follow the selected page. The lookup thread writes latitude,
 * longitude, countryId and cityName. getBundle reads those fields when the user picks an entry in
 * the gender dialog, so a pick made before the thread finishes carries the defaults. The browse
 * button opens that dialog, which starts PreviewActivity, and the login text starts LoginActivity.
 */
package com.nordetix.forsnapchat.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.utils.DensityUtil;
import com.nordetix.forsnapchat.utils.LocationUtil;
import com.nordetix.forsnapchat.utils.LogUtil;
import com.nordetix.moreapp.util.RCAppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 第一次登陆的Activity
 * 
 */
public class FirstLoginActivity extends BaseActivity implements View.OnClickListener{

	private String TAG = "FirstLoginActivity";
	private Context mContext = this;
	private Button bt_browse;
	private TextView tv_login;
	private SharedPreferences sp;
	
	private ViewPager viewpager;
	private ImageView point1;
	private ImageView point2;
	private ImageView point3;
	private TextView mian_yd_des;
	private ArrayList<ImageView> pointList;
	private ArrayList<Integer> dataList;


	/**
	 * Page positions 0 to 2, compared with ViewPager positions in setPointChioce; each one maps to
	 * one dot and one caption.
	 */
	private final int FIRSTICON = 0x00;
	private final int SECONDICON = 0x01;
	private final int THIRDICON = 0x02;
	private Dialog mSourceChooseDialog;
	
	/**
	 * Defaults kept until the location thread replaces them. The thread restores them when either
	 * coordinate comes back null, so getBundle never unboxes a null Double.
	 */
	private Double latitude = 100000.0;
	private Double longitude = 100000.0;
	/**
	 * Starts as the country of the default locale and is replaced only when both coordinates are
	 * found.
	 */
	private String countryId = Locale.getDefault().getCountry();
	private String cityName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setParentContentView(R.layout.activity_firstlogin);
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	protected void findAllView() {
		bt_browse = (Button) findViewById(R.id.bt_browse);
		viewpager = (ViewPager) findViewById(R.id.vp_mian_viewpager);
		point1 = (ImageView) findViewById(R.id.iv_mian_point1);
		point2 = (ImageView) findViewById(R.id.iv_mian_point2);
		point3 = (ImageView) findViewById(R.id.iv_mian_point3);
		mian_yd_des = (TextView) findViewById(R.id.tv_mian_yd_des);
		tv_login = (TextView) findViewById(R.id.tv_login);
	}

	@Override
	protected void init() {
        //不是第一次登陆修改
        sp = getSharedPreferences("ForSnapchat", Context.MODE_PRIVATE);
        // Written on every init, so a later read of isFirstLogin sees false; commit writes
        // synchronously before the pager is built.
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isFirstLogin", false);
        edit.commit();  
        //获取用户位置信息
        getLocation();
        //初始化指针图标
    	pointList = new ArrayList<ImageView>();
    	pointList.add(point1);
    	pointList.add(point2);
    	pointList.add(point3);
        //初始化底部ViewPager图标
    	dataList = new ArrayList<Integer>();
    	// One drawable per page. The adapter's getCount is this list's size, and setPointChioce
    	// ignores positions at or past it.
    	dataList.add(R.drawable.mianac_yd1);
    	dataList.add(R.drawable.mianac_yd2);
    	dataList.add(R.drawable.mianac_yd3);
    	// The pager width is the window width times rate, and its height is 90% of that width;
    	// windows narrower than 350 shrink by 0.8. For 320 the pager is 256 by 230
    	// (320*0.9*0.8=230.4, rounded), and for 720 it is 720 by 648.
    	int windowWidth = DensityUtil.getWindowWidth(mContext);
    	float rate = 1;
    	if (DensityUtil.getWindowWidth(mContext) < 350) {
    		rate = 0.8f;
		}
    	LinearLayout.LayoutParams pager_layoutParams = new LinearLayout.LayoutParams(Math.round(windowWidth*rate), Math.round(windowWidth*0.9f*rate));
    	pager_layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.mian_pager_margintop), 0, 0);
    	pager_layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
    	viewpager.setLayoutParams(pager_layoutParams);
    	adapter adapter = new adapter();
    	viewpager.setAdapter(adapter);
        // Lights the first dot and caption by hand, since the pager starts at position 0 and
        // onPageSelected is not fired for the initial page.
        setPointChioce(FIRSTICON);
        // Built here so onClick can show it; onClick skips showing it while it is still null.
        initDialog();
	}

	@Override
	protected void setListener() {
		bt_browse.setOnClickListener(this);
		tv_login.setOnClickListener(this);
		// Only onPageSelected acts, keeping the dots and caption in step with swipes.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPointChioce(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	/**
	 * 获取用户位置信息
	 */
	private void getLocation(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread, and its results are stored in fields that getBundle
				// reads when the dialog is used.
				HashMap<String, Double> locationMap = LocationUtil.getLocationMap(mContext);
				if(locationMap != null){
					latitude = locationMap.get("latitude");
					longitude = locationMap.get("longitude");
					LogUtil.e("===========", ""+latitude);
					LogUtil.e("===========", ""+longitude);
					// When the map lacks either coordinate, both fall back to 100000.0, and
					// country and city keep their defaults.
					if(latitude != null && longitude != null){
						countryId = LocationUtil.getCountryId(mContext, latitude, longitude);
						cityName = LocationUtil.getCityName(mContext, latitude, longitude);
						LogUtil.e("+++++++++++++", countryId+"--"+cityName);
					}else{
						latitude = 100000.0;
						longitude = 100000.0;
					}
				}
			}
		}).start();
	}
	
	 //初始化dialog
	 private void initDialog() {  
	        
	        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {   
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {
	            	// which is the index of the tapped entry in R.array.gender_choose: entry 0
	            	// sends gender 1, entry 1 sends gender 0, and any other value only dismisses
	            	// the dialog.
	            	switch (which) {
	    			case 0:
	    				Intent intent = new Intent(mContext,PreviewActivity.class);
	    				// The bundle is built at tap time, so it holds whatever location the
	    				// thread has stored by then.
	    				Bundle bundle = getBundle();
	    				bundle.putInt("gender", 1);
	    				intent.putExtras(bundle);
	    				startActivity(intent);
	    				break;
	    			case 1:
	    				Intent intent1 = new Intent(mContext,PreviewActivity.class);
	    				Bundle bundle1 = getBundle();
	    				bundle1.putInt("gender", 0);
	    				intent1.putExtras(bundle1);
	    				startActivity(intent1);
	    				break;
	    			default:
	    				break;
	    			}
	            	dialog.dismiss();
	            }  
	        };      
	        AlertDialog.Builder builder = RCAppUtils.getAlertDialogBuilder(this);
			builder.setItems(R.array.gender_choose, listener);  
	        mSourceChooseDialog = builder.create();  

	    } 	 
	 
		/**
		 * 将数据存入bundle
		 */
	private Bundle getBundle(){
		// putDouble unboxes latitude and longitude; the location thread keeps both non-null.
		Bundle bundle = new Bundle();
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		bundle.putString("countryId", countryId);
		bundle.putString("cityName", cityName);
		return bundle;
	}
	/**
	 * viewpager 的适配器
	 *
	 */
	class adapter extends PagerAdapter{
		
		/**
		 * Set to the page count on each notifyDataSetChanged and counted down by getItemPosition.
		 */
		private int mChildCount = 0;
		@Override
		public int getCount() {
			return dataList.size();
		}
		
		/**
		 * Replaces the contents of the activity's dataList in place; a null list is ignored and
		 * leaves the pages unchanged.
		 */
		public void initList(List<Integer> mList){
			if(mList != null){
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
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		 @Override
		 public int getItemPosition(Object object){
			 // Every path returns POSITION_NONE. mChildCount is only decremented while above zero,
			 // so the super branch is never reached, and ViewPager re-creates every page after a
			 // data change.
			 int index = POSITION_NONE;
		     if (mChildCount > 0) {
		    	 mChildCount --;
		     }else if(mChildCount != 0){
		    	 index = super.getItemPosition(object);
		     }
		     return index;
		 }
		 @Override
		public Object instantiateItem(ViewGroup container, int position) {
			 // Each page is a fresh ImageView that is added to the container and returned as the
			 // key object. That is why isViewFromObject compares identity and destroyItem removes
			 // the object as a view.
			 ImageView imageView = new ImageView(mContext);
			 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			 imageView.setImageResource(dataList.get(position));
			 container.addView(imageView);
			 return imageView;
		}
	}
	
	private void setPointChioce(int chioce){
		// Positions outside 0 to the list size minus one, or above THIRDICON, leave the dots and
		// caption as they are.
		if(dataList != null && dataList.size() >0){
			if(chioce < dataList.size()){
				switch (chioce) {
				case FIRSTICON:
					// Clears all three dots first so that only the chosen one shows as selected.
					setPointUnSelect();
					point1.setImageResource(R.drawable.mianac_point_select);
					mian_yd_des.setText(getString(R.string.mian_des1));
					break;
				case SECONDICON:
					setPointUnSelect();
					point2.setImageResource(R.drawable.mianac_point_select);
					mian_yd_des.setText(getString(R.string.mian_des2));
					break;
				case THIRDICON:
					setPointUnSelect();
					point3.setImageResource(R.drawable.mianac_point_select);
					mian_yd_des.setText(getString(R.string.mian_des3));
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * 将所有的指针图标设置为未选中
	 */
	private void setPointUnSelect(){
		point1.setImageResource(R.drawable.mianac_point_unselect);
		point2.setImageResource(R.drawable.mianac_point_unselect);
		point3.setImageResource(R.drawable.mianac_point_unselect);
	}
	
	/**
	 * 监听回调事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_browse:
					// Guards against a tap arriving before init has built the dialog.
					if (mSourceChooseDialog != null) { 
						mSourceChooseDialog.show(); 
					} 
					break;
			case R.id.tv_login:
				Intent LoginIntent = new Intent(mContext,LoginActivity.class);
				startActivity(LoginIntent);
				break;
		}
	}
}
