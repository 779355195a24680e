/*
 * Handles one sign-up step where the user attaches up to three pictures, uploads each one, then
 * finishes with an auto-login. On start it reads a user token from preferences and a first picture
 * path from the launching intent, and uploads that picture into slot 0. Each upload first writes
 * the cached bitmap to a compressed JPEG on a worker thread, then posts it with the slot index. On
 * success the saved path is put into dataList at slot clickWhich, and the pager, the slot icons
 * and the page dots are redrawn from that list. Tapping a slot icon records the slot in clickWhich
 * and opens a camera-or-gallery chooser, whose result passes through CropperActivity before it is
 * uploaded. The Go button posts an auto-login built from location fields that a background thread
 * fills in; a reply with state 10000 opens OperateActivity through mHandler.
 */
package com.nordetix.forsnapchat.activitys.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordetix.forsnapchat.Constant;
import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.activitys.BaseActivity;
import com.nordetix.forsnapchat.activitys.OperateActivity;
import com.nordetix.forsnapchat.bean.request.AutoLoginParam;
import com.nordetix.forsnapchat.bean.response.LoginBack;
import com.nordetix.forsnapchat.bean.response.UserInfo;
import com.nordetix.forsnapchat.net.HttpManage;
import com.nordetix.forsnapchat.net.HttpRequestListener;
import com.nordetix.forsnapchat.utils.BitmapLruCache;
import com.nordetix.forsnapchat.utils.DensityUtil;
import com.nordetix.forsnapchat.utils.EventUtil;
import com.nordetix.forsnapchat.utils.FileUtil;
import com.nordetix.forsnapchat.utils.GsonUtil;
import com.nordetix.forsnapchat.utils.LocationUtil;
import com.nordetix.forsnapchat.utils.LogUtil;
import com.nordetix.forsnapchat.utils.ScaleBitmap;
import com.nordetix.forsnapchat.utils.ThreadPoolHelper;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.moreapp.util.RCImageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * As an HttpRequestListener, it gets the auto-login response in action(), which tells requests
 * apart by the flag given to HttpManage.
 */
public class RegisterActivity3 extends BaseActivity implements View.OnClickListener, HttpRequestListener{
	private Context mContext = this;
	private String TAG = "RegisterActivity3";
	private Toolbar toolbar;
	private ViewPager viewPager;
	private ImageView reg3_point1,reg3_point2,reg3_point3,image_choice1,image_choice2,image_choice3;
	private Button reg3_go;
	private static final String INSTANCE_KEY_IMAGE_URI = "image_uri";
	private ArrayList<String> dataList;
	private adapter adapter;
	private Dialog mSourceChooseDialog;
	private Uri mImageUri;
	/**
	 * latitude and longitude start at 100000.0 and are sent as they are when getLocation finds no
	 * usable coordinates; getLocation also resets both to it if either one is missing.
	 */
	private Double latitude=100000.0;
	private Double longitude=100000.0;
	/**
	 * Starts as the device locale's country code and is replaced by a lookup from coordinates only
	 * when getLocation gets both values.
	 */
	private String countryId = Locale.getDefault().getCountry();
	private String cityName;
	private SharedPreferences sp;
	private String facebook_pushid;
	private final int START_OPERATE = 10;
	/**
	 * Slot index from 0 to 2 chosen by the last icon tap; it starts at 0, so the first upload from
	 * init goes to slot 0 and is sent as index 1.
	 */
	private int clickWhich;
	private final int iconWidth = 200;
	private final int iconHeight = 200;
	
	private final int REQUEST_CODE_CAMERA = 1;
	private final int REQUEST_CODE_GALLARY = 2;
	private final int REQUEST_CODE_CROPPER = 3;
	
	private String picturePath;
	private String usertoken;
	private final String STARTFROM_REG3 = "reg3";
	
	private int windowWidth;
	private int windowHeigth;
	private final int FIRSTICON = 0;
	private final int SECONDICON = 1;
	private final int THIRDICON = 2;
	private ArrayList<ImageView> pointList;
	private ArrayList<ImageView> imageIconList;
	
	/**
	 * Passed to HttpManage and compared in action() to route the auto-login reply; it shares the
	 * value 1 with REQUEST_CODE_CAMERA but the two are used on separate channels.
	 */
	private int AUTOLOGIN_REQUEST = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setParentContentView(R.layout.activity_register3);
        super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.reg3_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow enabled in initActionBar just closes this step.
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initActionBar() {
		// Needs toolbar to be assigned already, so findAllView must run before init.
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.reg3_title_name));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	protected void findAllView() {
		toolbar = (Toolbar)findViewById(R.id.tb_toolbar);
		viewPager = (ViewPager)findViewById(R.id.vp_reg3_viewpager);
		reg3_point1 = (ImageView)findViewById(R.id.iv_reg3_point1);
		reg3_point2 = (ImageView)findViewById(R.id.iv_reg3_point2);
		reg3_point3 = (ImageView)findViewById(R.id.iv_reg3_point3);
		image_choice1 = (ImageView)findViewById(R.id.ib_image_choice1);
		image_choice2 = (ImageView)findViewById(R.id.ib_image_choice2);
		image_choice3 = (ImageView)findViewById(R.id.ib_image_choice3);
		reg3_go = (Button)findViewById(R.id.bt_reg3_go);
	}

	@Override
	protected void init() {
		initActionBar();
		sp = getSharedPreferences("ForSnapchat", Context.MODE_PRIVATE);
		usertoken = sp.getString("usertoken", "");
		facebook_pushid = sp.getString("facebook_pushid", "");
		// Without a token, or later without a picture path, init stops here, so pointList,
		// dataList and the chooser dialog stay null; onClick and reflashPager check for those
		// nulls.
		if(TextUtils.isEmpty(usertoken)){
			return;
		}
		Intent intent = getIntent();
		if(intent != null){
			picturePath = intent.getExtras().getString("picturePath", "");
		}
		if(TextUtils.isEmpty(picturePath)){
			return;
		}
		getLocation();
		pointList = new ArrayList<ImageView>();
		pointList.add(reg3_point1);
		pointList.add(reg3_point2);
		pointList.add(reg3_point3);
		imageIconList = new ArrayList<ImageView>();
		imageIconList.add(image_choice1);
		imageIconList.add(image_choice2);
		imageIconList.add(image_choice3);
		
		windowWidth = DensityUtil.getWindowWidth(this);
		windowHeigth = DensityUtil.getWindowHeigth(this);
		dataList = new ArrayList<String>();
		
		// The first upload runs with clickWhich still 0, so the picture from the intent fills the
		// first slot.
		uploadImage(picturePath);
		initDialog();
	}
	
	@Override
	protected void setListener() {
		reg3_go.setOnClickListener(this);
		image_choice1.setOnClickListener(this);
		image_choice2.setOnClickListener(this);
		image_choice3.setOnClickListener(this);
		// Swiping only moves the highlighted dot; the page index matches the dataList index.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setPointChioce(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	/**
	 * Fills the location fields on a plain thread with no synchronisation; autoLoginPost reads
	 * whatever they hold when Go is pressed, so an unfinished lookup sends the defaults. A null
	 * map leaves every field unchanged.
	 */
	private void getLocation() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HashMap<String, Double> locationMap = LocationUtil.getLocationMap(mContext);
				if(locationMap != null){
					latitude = locationMap.get("latitude");
					longitude = locationMap.get("longitude");
					if(latitude != null && longitude != null){
						countryId = LocationUtil.getCountryId(mContext, latitude, longitude);
						cityName = LocationUtil.getCityName(mContext, latitude, longitude);
						LogUtil.e("+++++++++++++",countryId + "--" + cityName );
					}else{
						latitude = 100000.0;
						longitude = 100000.0;
					}
				}
			}
		}).start();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera output URI is kept across recreation so onActivityResult can still find the
		// captured file.
		outState.putParcelable(INSTANCE_KEY_IMAGE_URI, mImageUri);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mImageUri = savedInstanceState.getParcelable(INSTANCE_KEY_IMAGE_URI);
	}
	
	private void startCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera is launched only when a temp file path is available; mImageUri then points at
		// that file and the camera writes its output there.
		if (!TextUtils.isEmpty(FileUtil.getTempFilePath())) {
			mImageUri = Uri.fromFile(new File(FileUtil.getTempFilePath()));
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}
	}
	
	private void startAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_CODE_GALLARY);
	}
	
	private void initDialog() {
		// Item 0 starts the camera and item 1 the gallery, so the order of R.array.image_sources
		// must match; any other index just closes the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					startCamera();
					break;
				case 1:
					startAlbum();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		};
		AlertDialog.Builder builder = RCAppUtils.getAlertDialogBuilder(this);
		builder.setItems(R.array.image_sources, listener);
		mSourceChooseDialog = builder.create();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The three result checks are independent ifs keyed by request code. A gallery URI is
		// turned into a file path, and an empty path or any exception shows the cancel toast.
		if (requestCode == REQUEST_CODE_GALLARY && resultCode == RESULT_OK
				&& null != data) {
			try {
				Uri selectedImage = data.getData();
				if (selectedImage == null) {
					return;
				} else {
					String picturePath = RCImageUtils.getRealPath(this, selectedImage);
					if (!TextUtils.isEmpty(picturePath)) {
						startCropper(picturePath);
					}else{
						Toast.makeText(mContext, mContext.getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(mContext, mContext.getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		// If nothing was written to mImageUri's file but the result carries a URI, that URI's path
		// is cropped instead.
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && mImageUri != null) {
			String imagePath = mImageUri.getPath();
			File mFile = new File(imagePath);
			if (!mFile.exists() && data != null && data.getData() != null){
				imagePath = data.getData().getPath();
			}
			startCropper(imagePath);
		}
		
		// The cropper returns its output in the picturePath extra; an empty value does nothing,
		// and a non-empty one is uploaded to the slot in clickWhich.
		if(requestCode == REQUEST_CODE_CROPPER && resultCode == RESULT_OK && null != data){
			try {
				String picturePath = data.getStringExtra("picturePath");
				if(!TextUtils.isEmpty(picturePath)){
					if(!TextUtils.isEmpty(picturePath)){
						uploadImage(picturePath);
					}else{
						Toast.makeText(mContext, mContext.getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
					}
				}
			}catch (Exception e) {
				Toast.makeText(mContext, mContext.getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}
	
	private void startCropper(String picturePath) {
		Intent mIntent = new Intent(mContext, CropperActivity.class);
        Bundle mBundle = getBundle();
        mBundle.putString("picturePath", picturePath);
        // The startfrom tag tells CropperActivity which step launched it; its result comes back
        // under REQUEST_CODE_CROPPER.
        mBundle.putString("startfrom", STARTFROM_REG3);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, REQUEST_CODE_CROPPER);
	}
	
	private Bundle getBundle() {
        Bundle mBundle = new Bundle();
        return mBundle;
    }
	
	/**
	 * Replaces the entry at slot clickWhich if the list is long enough, otherwise appends. For
	 * example, with one entry and clickWhich 2, size > 2 is false, so the path is appended at
	 * index 1, not 2. The first call creates the adapter; later calls notify it and redraw the
	 * icons and dots.
	 */
	private void reflashPager(String imagePath){
		if(dataList != null){
			switch (clickWhich) {
			case FIRSTICON:
				if(dataList.size() > 0){
					dataList.remove(0);
					dataList.add(0, imagePath);
				}else{
					dataList.add(imagePath);
				}
				break;
				
			case SECONDICON:
				if(dataList.size() > 1){
					dataList.remove(1);
					dataList.add(1, imagePath);
				}else{
					dataList.add(imagePath);
				}
				break;
				
			case THIRDICON:
				if(dataList.size() > 2){
					dataList.remove(2);
					dataList.add(2, imagePath);
				}else{
					dataList.add(imagePath);
				}
				break;
	
			default:
				break;
			}
			
			// On first creation the first dot is highlighted before the pager gets its adapter.
			if(adapter == null){
				setIconView();
				setPointView();
				setPointChioce(0);
				adapter = new adapter();
				viewPager.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
				setIconView();
				setPointView();
			}
		}
	}
	
	private void setIconView(){
		// With n images, the first n icons show them and icon n+1 is made visible as the next
		// slot; with size 1, icon 2 is shown and icon 3 is hidden, and at size 3 all three are
		// shown. Sizes above 3 change nothing.
		if(dataList != null && dataList.size() > 0){
			switch (dataList.size()) {
			case 1:
				setImageViewBitmap(FIRSTICON, image_choice1, windowWidth, windowHeigth);
				image_choice1.setVisibility(View.VISIBLE);
				image_choice2.setVisibility(View.VISIBLE);
				image_choice3.setVisibility(View.GONE);
				break;
				
			case 2:
				setImageViewBitmap(FIRSTICON, image_choice1, windowWidth, windowHeigth);
				setImageViewBitmap(SECONDICON, image_choice2, windowWidth, windowHeigth);
				image_choice1.setVisibility(View.VISIBLE);
				image_choice2.setVisibility(View.VISIBLE);
				image_choice3.setVisibility(View.VISIBLE);
				break;
				
			case 3:
				setImageViewBitmap(FIRSTICON, image_choice1, windowWidth, windowHeigth);
				setImageViewBitmap(SECONDICON, image_choice2, windowWidth, windowHeigth);
				setImageViewBitmap(THIRDICON, image_choice3, windowWidth, windowHeigth);
				image_choice1.setVisibility(View.VISIBLE);
				image_choice2.setVisibility(View.VISIBLE);
				image_choice3.setVisibility(View.VISIBLE);
				break;
	
			default:
				break;
			}
		}
	}
	
	private void setPointView(){
		// One image shows no dots; two or three images show one dot per image.
		if(dataList != null && dataList.size() > 0){
			switch (dataList.size()) {
			case 1:
				reg3_point1.setVisibility(View.GONE);
				reg3_point2.setVisibility(View.GONE);
				reg3_point3.setVisibility(View.GONE);
				break;
				
			case 2:
				reg3_point1.setVisibility(View.VISIBLE);
				reg3_point2.setVisibility(View.VISIBLE);
				reg3_point3.setVisibility(View.GONE);
				break;
				
			case 3:
				reg3_point1.setVisibility(View.VISIBLE);
				reg3_point2.setVisibility(View.VISIBLE);
				reg3_point3.setVisibility(View.VISIBLE);
				break;
	
			default:
				break;
			}
		}
	}
	
	private void setPointChioce(int position) {
		// Positions outside dataList are ignored; otherwise every dot is reset and only the
		// current one is highlighted.
		if (dataList != null && dataList.size() > 0 && position < dataList.size()) {
			switch (position) {
			case 0:
				setPointUnSelect();
				reg3_point1.setImageResource(R.drawable.point_select);
				break;
				
			case 1:
				setPointUnSelect();
				reg3_point2.setImageResource(R.drawable.point_select);
				break;
				
			case 2:
				setPointUnSelect();
				reg3_point3.setImageResource(R.drawable.point_select);
				break;

			default:
				break;
			}
		}
	}
	
	private void setPointUnSelect() {
		reg3_point1.setImageResource(R.drawable.point_unselect);
		reg3_point2.setImageResource(R.drawable.point_unselect);
		reg3_point3.setImageResource(R.drawable.point_unselect);
	}
	
	/*
	 * 此方法主要用于加载头像
	 */
	public void setImageViewBitmap(final int position, final ImageView imageView, final int width, final int height) {
		// Looks up the path in the shared memory cache and sets a hit at once. On a miss it
		// decodes a scaled bitmap on the thread pool and caches it, then reads the cache again on
		// the UI thread, decoding there if the entry is gone. Any exception in that UI step is
		// dropped and the view keeps its previous image. Callers pass the window size even for the
		// small icons.
		String url = null;
		if(dataList != null && dataList.size() > position){
			url = dataList.get(position);
		}
		if (!TextUtils.isEmpty(url)) {
			final String path = url;
			Bitmap bitmap = BitmapLruCache.getInstance().getBitmapFromMemCache(path);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			} else {
				ThreadPoolHelper.getInstance().submit(new Runnable() {

					@Override
					public void run() {
						// The size is checked again on the worker thread because dataList can
						// change between submission and execution.
						if (dataList != null && dataList.size() > position) {
							Bitmap bitmap = ScaleBitmap.getLocalBitmap(path, width, height);
							BitmapLruCache.getInstance().addBitmapToCache(path, bitmap);
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									Bitmap bitmap = BitmapLruCache.getInstance().getBitmapFromMemCache(path);
									if (bitmap != null) {
										imageView.setImageBitmap(bitmap);
									}else{
										bitmap = ScaleBitmap.getLocalBitmap(path, width, height);
										if(bitmap != null){
											imageView.setImageBitmap(bitmap);
										}
									}
								} catch (Exception e) {

								}
							}
						});
					}
				});

			}
		}
	}
	
	/**
	 * Works only from the bitmap already in the memory cache for picturePath; with no cached
	 * bitmap, or on any write error, it returns an empty string. Otherwise it writes a JPEG at
	 * quality 40, named after the current milliseconds, under Constant.TEMP_PATH.
	 */
	private String saveImage(String picturePath){
		long tempTime = System.currentTimeMillis();
		BufferedOutputStream bos = null;
		Bitmap bitmap = BitmapLruCache.getInstance().getBitmapFromMemCache(picturePath);
		String savePath = "";
		if(bitmap != null){
			try {
				File mFile = new File(Constant.TEMP_PATH);
				if(!mFile.exists()){
					mFile.mkdirs();
				}
				
				savePath = Constant.TEMP_PATH + "/" + tempTime + ".jpg";
				mFile = new File(savePath);
				bos = new BufferedOutputStream(new FileOutputStream(mFile));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
			} catch (Exception e) {
				savePath = "";
				e.printStackTrace();
			}finally{
				if(bos != null){
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return savePath;
	}
	
	private void startUpload(final String savePath){
		// An empty save path or a missing file ends the waiting dialog here, so no request is sent
		// and dataList is not changed.
		if(TextUtils.isEmpty(savePath)){
			dismissWaitingDialog();
			return;
		}
		AjaxParams params = new AjaxParams();
		final File file = new File(savePath);
		try {
			if (!file.exists()) {
				LogUtil.e(TAG, "!file.exists()");
				dismissWaitingDialog();
				return;
			}
			
			params.put("usertoken", usertoken);
			// Slots 0 to 2 are sent as index 1 to 3.
			params.put("index", (clickWhich + 1) + "");
			params.put("picfile", file);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(TAG, "Exception");
		}
		
		FinalHttp fh = new FinalHttp();
		fh.addHeader("Accept-Charset", "UTF-8");
		fh.configCharset("UTF-8");
		// The request times out after 10000 ms.
		fh.configTimeout(10000);
		fh.post("https://api.example/ExcavateSnapchatWeb/userinfo/Regi3.do?method=upload", params, new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
				LogUtil.e(TAG, "onStart");
			}

			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				LogUtil.e(TAG, "current=" + current);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				dismissWaitingDialog();
				// The compressed copy's path, not the cropper's output, goes into dataList;
				// clickWhich is read when the response arrives, so the slot used is the one
				// selected at that moment.
				reflashPager(savePath);
				SharedPreferences.Editor edit = sp.edit();
				// Resets the stored step to 0 after a successful upload.
				edit.putInt("step", 0);
				edit.commit();
				LogUtil.e(TAG, "onSuccess");
				EventUtil.Snaper.re_upload_photo(mContext, (clickWhich + 1));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				dismissWaitingDialog();
				LogUtil.e(TAG, "onFailure");
			}
		});
	}	
	
	/**
	 * The waiting dialog is shown on the calling thread, the JPEG is written on a new thread, and
	 * startUpload is called back on the UI thread, where its paths end the dialog.
	 */
	private void uploadImage(final String picturePath) {
		showWaitingDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String savePath = saveImage(picturePath);
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						startUpload(savePath);
					}
				});
			}
		}).start();
	}
	
	/**
	 * The pager pages read dataList directly, so the list must be changed before
	 * notifyDataSetChanged is called.
	 */
	class adapter extends PagerAdapter{
		private int mChildCount = 0;
		public int getCount() {
			return dataList.size();
		}
		
		/**
		 * Replaces the whole list with mList and refreshes; a null mList is ignored.
		 */
		public void initList(List<String> mList) {
			if (mList != null) {
				dataList.clear();
				dataList.addAll(mList);
				notifyDataSetChanged();
			}
		}
		
		@Override
	    public void notifyDataSetChanged() {
			// Records the page count for getItemPosition just before the pager asks for positions
			// again.
			mChildCount = getCount();
	        super.notifyDataSetChanged();
	    }
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		 
        @Override  
        public boolean isViewFromObject(View view, Object object) { 
            return view == object;
        }
        
 
       @Override
    	public int getItemPosition(Object object) {
        	// mChildCount starts at 0, is set to a count of 0 or more, and is only decremented
        	// while above 0, so it never goes negative and this always returns POSITION_NONE. That
        	// makes the pager rebuild every page on each notify, so a replaced picture at the same
        	// index is reloaded.
        	int result = POSITION_NONE;
    		if (mChildCount > 0) {
    			mChildCount--;
    		} else if (mChildCount == 0) {
    			result = POSITION_NONE;
    		} else {
    			result = super.getItemPosition(object);
    		}
    		return result;
    	}

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is a new center-cropped ImageView loaded at window size through the same
            // cache path as the icons.
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            setImageViewBitmap(position, imageView, windowWidth, windowHeigth);
            container.addView(imageView);
            return imageView;
        }
	}
	
	private void autoLoginPost() {
		// plat is fixed at 2; the location values are whatever getLocation has written so far. The
		// reply arrives in action() tagged with AUTOLOGIN_REQUEST.
		AutoLoginParam autoLoginParam = new AutoLoginParam();
		autoLoginParam.setPlat(2);
		autoLoginParam.setCountryid(countryId);
		autoLoginParam.setCityid(cityName);
		autoLoginParam.setPushtoken(facebook_pushid);
		autoLoginParam.setLat(latitude);
		autoLoginParam.setLon(longitude);
		autoLoginParam.setUsertoken(usertoken);
		
		String json = GsonUtil.objectToJson(autoLoginParam);
		String url = "https://api.example/ExcavateSnapchatWeb/userinfo/AutoLogin.do";
		if (!TextUtils.isEmpty(json)) {
			HttpManage httpManage = new HttpManage(RegisterActivity3.this,
					url, json, AUTOLOGIN_REQUEST);
			httpManage.start();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each icon stores its slot before showing the chooser, and the slot is then used by the
		// upload that follows; if init returned early the dialog is null and taps do nothing.
		switch (v.getId()) {
	        case R.id.ib_image_choice1:
	        	clickWhich = FIRSTICON;
	        	if (mSourceChooseDialog != null) {
					mSourceChooseDialog.show();
				}
	            break;
	            
	        case R.id.ib_image_choice2:
	        	clickWhich = SECONDICON;
	        	if (mSourceChooseDialog != null) {
					mSourceChooseDialog.show();
				}
	            break;
	            
	        case R.id.ib_image_choice3:
	        	clickWhich = THIRDICON;
	        	if (mSourceChooseDialog != null) {
					mSourceChooseDialog.show();
				}
	            break;
	            
	        case R.id.bt_reg3_go:
				showWaitingDialog();
	        	autoLoginPost();
	            break;
	
	        default:
	            break;
		}
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; action() sends
	 * the login result through it before starting OperateActivity.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START_OPERATE:
				LoginBack loginBack = (LoginBack) msg.obj;
				if (loginBack != null) {
					UserInfo user_info = loginBack.getUser_info();
					// OperateActivity is started only when the reply carries user info, which is
					// passed on as a Serializable extra; this step then finishes.
					if (user_info != null) {
						Intent intent = new Intent(mContext,OperateActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("userInfo", user_info);
						intent.putExtras(bundle);
						startActivity(intent);
						ExitSystem();
						finish();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void action(int actionCode, String resultStr, int httpFlag) {
		// Every reply ends the waiting dialog first. Only a successful auto-login reply that
		// parses and has state 10000 moves on; anything else leaves the user on this step.
		dismissWaitingDialog();
		LogUtil.e("action-------------");
		if (!TextUtils.isEmpty(resultStr)) {
			LogUtil.e("action", resultStr);
		}
		if (httpFlag == AUTOLOGIN_REQUEST) {
			if (actionCode == EVENT_GET_DATA_SUCCESS) {
				if (!TextUtils.isEmpty(resultStr)) {
					LoginBack loginBack = GsonUtil.jsonToBean(resultStr, LoginBack.class);
					if (loginBack!=null) {
						int state = loginBack.getState();
						if (state == 10000) {
							Message msg = Message.obtain();
							msg.what = START_OPERATE;
							msg.obj = loginBack;
							mHandler.sendMessage(msg);
						}
					}
				}
			}
		}
	}
}
