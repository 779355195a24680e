/*
 * Lets a signed-in user view and replace up to three profile images. The images come from the user
 * info passed in the intent and are shown both in a ViewPager and as thumbnails. Tapping a
 * thumbnail records the slot in clickWhich and opens a camera/gallery chooser. The picked image
 * then goes through CropperActivity. The cropped bitmap is taken from the shared memory cache,
 * written as a JPEG on a worker thread, and posted with the user token and slot index. On success,
 * that slot in dataList is replaced and the pager and thumbnails are rebuilt. Separately, an
 * auto-login response delivered through action is handed to mHandler, which opens OperateActivity.
 */
package com.nordetix.forsnapchat.activitys;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nordetix.forsnapchat.Constant;
import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.activitys.register.CropperActivity;
import com.nordetix.forsnapchat.bean.response.LoginBack;
import com.nordetix.forsnapchat.bean.response.UserInfo;
import com.nordetix.forsnapchat.net.HttpRequestListener;
import com.nordetix.forsnapchat.utils.BitmapLruCache;
import com.nordetix.forsnapchat.utils.DensityUtil;
import com.nordetix.forsnapchat.utils.EventUtil;
import com.nordetix.forsnapchat.utils.FileUtil;
import com.nordetix.forsnapchat.utils.GsonUtil;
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
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ModifyProActivity extends BaseActivity implements View.OnClickListener, HttpRequestListener{
	/**
	 * Used as the Context for toasts, intents and the pager's ImageViews, including from anonymous
	 * inner classes.
	 */
	private Context mContext = this;
	private Toolbar toolbar;
	private ViewPager viewPager;
	private ImageView reg3_point1,reg3_point2,reg3_point3;
	private ImageView image_choice1,image_choice2,image_choice3;
	private Button modify_go;
	private ArrayList<ImageView> pointList;
	private ArrayList<ImageView> imageIconList;
	/**
	 * Together with windowHeigth, this is the target size passed to ScaleBitmap when decoding
	 * local image files for both thumbnails and pages.
	 */
	private int windowWidth;
	private int windowHeigth;
	private UserInfo userInfo;
	/**
	 * Ordered image sources where the index is the slot. Entries starting with "http" are loaded
	 * with ImageLoader; anything else is treated as a local file path. The adapter's page count is
	 * this list's size.
	 */
	private ArrayList<String> dataList;
	private adapter adapter;
	private SharedPreferences sp;
	private final int START_OPERATE = 10;


	private Dialog mSourceChooseDialog;
	private final int iconWidth = 200;
	private final int iconHeight = 200;
	private static final String INSTANCE_KEY_IMAGE_URI = "image_uri";
	private final int REQUEST_CODE_CAMERA = 1;
	private final int REQUEST_CODE_GALLARY = 2;
	private final int REQUEST_CODE_CROPPER = 3;
	private final String STARTFROM_REG3 = "reg3";
	/**
	 * Output file the camera app writes to. It is kept in the saved instance state so the camera
	 * result can still be found if the activity is recreated while the camera is in front.
	 */
	private Uri mImageUri;
	private String usertoken;

	/**
	 * Created during construction on the main thread, so handleMessage runs there. It only reacts
	 * to START_OPERATE carrying a LoginBack with non-null user info.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START_OPERATE:
				LoginBack loginBack = (LoginBack) msg.obj;
				if(loginBack != null){
					UserInfo user_info = loginBack.getUser_info();
					if(user_info != null){
						Intent intent = new Intent(mContext, OperateActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("userInfo",user_info);
						intent.putExtras(bundle);
						ModifyProActivity.this.startActivity(intent);
						LogUtil.e("logintest--------", user_info.getUserid());
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setParentContentView(R.layout.activity_modifypro);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.modifypro_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Reports RESULT_OK to the caller only when at least one image is in the list;
				// otherwise the activity finishes with the default result.
				if(dataList != null && dataList.size() > 0){
					setResult(RESULT_OK);
				}
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initActionBar(){
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.reg3_title_name));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);				
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void findAllView() {
		toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
		viewPager = (ViewPager) findViewById(R.id.vp_modify_viewpager);
		reg3_point1 = (ImageView) findViewById(R.id.iv_modify_point1);
		reg3_point2 = (ImageView) findViewById(R.id.iv_modify_point2);
		reg3_point3 = (ImageView) findViewById(R.id.iv_modify_point3);
		image_choice1 = (ImageView) findViewById(R.id.ib_image_choice1);
		image_choice2 = (ImageView) findViewById(R.id.ib_image_choice2);
		image_choice3 = (ImageView) findViewById(R.id.ib_image_choice3);
		modify_go = (Button) findViewById(R.id.bt_modify_go);
	}

	@Override
	protected void init() {
		initActionBar();
		// An empty default token makes the whole setup block below be skipped.
		sp = getSharedPreferences("ForSnapchat", Context.MODE_PRIVATE);
		usertoken = sp.getString("usertoken", "");
		Intent intent = getIntent();
		if(intent != null){
			userInfo = (UserInfo) intent.getSerializableExtra("userInfo");
		}

		// Without both a token and user info, the lists, adapter and chooser dialog stay null. The
		// later null checks on dataList and mSourceChooseDialog keep taps and page changes
		// harmless in that state.
		if(!TextUtils.isEmpty(usertoken) && userInfo!= null){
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
			// Only non-empty URLs are added, so slots are compacted. For example, if url1 is empty
			// and url2 is set, url2 ends up at index 0.
			dataList = new ArrayList<String>();
			if(!TextUtils.isEmpty(userInfo.getUrl1())){
				dataList.add(userInfo.getUrl1());
			}

			if(!TextUtils.isEmpty(userInfo.getUrl2())){
				dataList.add(userInfo.getUrl2());
			}

			if(!TextUtils.isEmpty(userInfo.getUrl3())){
				dataList.add(userInfo.getUrl3());
			}
			setIconView();
			setPointView();
			setPointChioce(0);
			adapter = new adapter();
			viewPager.setAdapter(adapter);
			initDialog();
		}
	}

	@Override
	protected void setListener() {
		modify_go.setOnClickListener(this);
		image_choice1.setOnClickListener(this);
		image_choice2.setOnClickListener(this);
		image_choice3.setOnClickListener(this);
		// Keeps the highlighted dot in step with the visible page.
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
	 * 拍照获取图片
	 */
	private void startCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// If no temp path is available the camera is not started at all, since there would be
		// nowhere for it to write.
		if(!TextUtils.isEmpty(FileUtil.getTempFilePath())){
			mImageUri = Uri.fromFile(new File(FileUtil.getTempFilePath()));
			cameraIntent.putExtra("orientation", 0);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
		}
	}

	/**
	 * function:启动相册
	 */
	private void startAlbum() {
		Intent albumIntent = new Intent(
				Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(albumIntent, REQUEST_CODE_GALLARY);
	}

	private void initDialog() {
		DialogInterface.OnClickListener clickListenerImageSource = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The item index follows the order of R.array.image_sources: 0 starts the camera,
				// 1 starts the gallery, and the dialog is dismissed either way.
				switch (which) {
					// 拍照获取图片
					case 0:
						startCamera();
						break;
					// 相册获取图片
					case 1:
						startAlbum();
						break;
					default:
						break;
				}
				dialog.dismiss();
			}};

			AlertDialog.Builder builder = RCAppUtils.getAlertDialogBuilder(this);

			builder.setItems(R.array.image_sources,clickListenerImageSource);
			mSourceChooseDialog = builder.create();				
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: the content Uri is resolved to a file path through RCImageUtils before
		// cropping. An empty path or any exception only shows the cancel toast.
		if (requestCode == REQUEST_CODE_GALLARY && resultCode == RESULT_OK && null != data) {
			try {
				String picturePath = null;
				Uri selectedImage = data.getData();
				if(selectedImage == null){
					return;
				}
				picturePath = RCImageUtils.getRealPath(this, selectedImage);
				if(!TextUtils.isEmpty(picturePath)){
					startCropper(picturePath);
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(mContext, mContext.getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		// Camera result: the temp file is used when it exists. Otherwise the code falls back to
		// the path of any Uri the camera app returned. The crop step is started in both cases.
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && null != mImageUri) {
			String picturePath = mImageUri.getPath();
			File file = new File(picturePath);
			if(!file.exists()){
				if(data != null){
					if(data.getData() != null){
						picturePath = data.getData().getPath();
					}
				}
			}
			startCropper(picturePath);
		}

		//裁剪
		if (requestCode == REQUEST_CODE_CROPPER && resultCode == RESULT_OK && null != data) {
			try {
				String picturePath = data.getStringExtra("picturePath");
				if(!TextUtils.isEmpty(picturePath)){
					if(!TextUtils.isEmpty(picturePath)){
						uploadImage(picturePath);
					}else{
						Toast.makeText(mContext, mContext.getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(mContext, mContext.getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(INSTANCE_KEY_IMAGE_URI, mImageUri);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mImageUri = savedInstanceState.getParcelable(INSTANCE_KEY_IMAGE_URI);
	}

	/**
	* function:启动图片裁剪界面 
	 */
	private void startCropper(String picturePath) {
		// The "startfrom" flag tells CropperActivity which screen launched it; the bundle carries
		// only these two strings.
		Intent intent = new Intent(mContext, CropperActivity.class);
		Bundle bundle = getBundle();
		bundle.putString("picturePath", picturePath);
		bundle.putString("startfrom", STARTFROM_REG3);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE_CROPPER);
	}

	/**
	 * 获取Bundle数据源  
	 */
	private Bundle getBundle() {
		Bundle bundle = new Bundle();
		return bundle;
	}


	/**
	 * Slot chosen by the latest thumbnail tap. It is read again when the upload is built and when
	 * it succeeds, so it reflects whichever tap happened last at that moment.
	 */
	private int clickWhich = 0;
	private final int FIRSTICON = 0;
	private final int SECONDICON = 1;
	private final int THIRDICON = 2;

	/**
	 * Puts the uploaded path into the chosen slot. If the slot exists, it is replaced in place;
	 * otherwise the path is appended. Example: with one image and clickWhich = 2, the size is not
	 * above 2, so the path becomes index 1 rather than index 2.
	 */
	private void reflashPager(String picturePath){
		if(dataList != null){
			switch (clickWhich) {
				case FIRSTICON:
					if(dataList.size() > 0){
						dataList.remove(0);
						dataList.add(0,picturePath);
					}else{
						dataList.add(picturePath);
					}
					break;
				case SECONDICON:
					if(dataList.size() > SECONDICON){
						dataList.remove(SECONDICON);
						dataList.add(SECONDICON,picturePath);
					}else{
						dataList.add(picturePath);
					}
					break;
				case THIRDICON:
					if(dataList.size() > THIRDICON){
						dataList.remove(THIRDICON);
						dataList.add(THIRDICON,picturePath);
					}else{
						dataList.add(picturePath);
					}
					break;

				default:
					break;
			}
			// With no adapter yet, the pager is set up the same way as in init. Otherwise
			// notifyDataSetChanged makes the pager rebuild its pages before the thumbnails and
			// dots are redrawn.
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

	/**
	 * One thumbnail beyond the filled slots is made visible so the user can add the next image.
	 * For example, size 1 shows thumbnails 1 and 2 and hides 3, and size 2 shows all three. The
	 * spare thumbnail keeps whatever image it already had.
	 */
	private void setIconView(){
		if(dataList!=null && dataList.size()>0){
			switch (dataList.size()) {
				case 1:
					loadImage(FIRSTICON, image_choice1);
					image_choice1.setVisibility(View.VISIBLE);
					image_choice2.setVisibility(View.VISIBLE);
					image_choice3.setVisibility(View.GONE);
					break;
				case 2:
					loadImage(FIRSTICON, image_choice1);
					loadImage(SECONDICON, image_choice2);
					image_choice1.setVisibility(View.VISIBLE);
					image_choice2.setVisibility(View.VISIBLE);
					image_choice3.setVisibility(View.VISIBLE);
					break;
				case 3:
					loadImage(FIRSTICON, image_choice1);
					loadImage(SECONDICON, image_choice2);
					loadImage(THIRDICON, image_choice3);
					image_choice1.setVisibility(View.VISIBLE);
					image_choice2.setVisibility(View.VISIBLE);
					image_choice3.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Dots are hidden when there is a single image; otherwise one dot is shown per image.
	 */
	private void setPointView(){
		if(dataList!=null && dataList.size()>0){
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

	/**
	 * Positions at or beyond the list size are ignored, leaving the previous highlight in place.
	 */
	private void setPointChioce(int position){
		if(dataList != null && dataList.size() > 0 && position < dataList.size()){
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

	private void setPointUnSelect(){
		reg3_point1.setImageResource(R.drawable.point_unselect);
		reg3_point2.setImageResource(R.drawable.point_unselect);
		reg3_point3.setImageResource(R.drawable.point_unselect);
	}

	/**
	 * The "http" prefix decides network loading versus local decoding; out-of-range positions load
	 * nothing.
	 */
	private void loadImage(int position,ImageView imageView){
		if(dataList!=null && dataList.size() > position){
			if(dataList.get(position).startsWith("http")){
				displayImage(position, imageView);
			}else{
				setImageViewBitmap(position, imageView, windowWidth, windowHeigth);
			}
		}

	}

	/**
	 * 加载网络图片
	 */
	private void displayImage(int position,final ImageView imageView){
		if(dataList!=null && dataList.size() > 0 && position < dataList.size()){
			String url = dataList.get(position);
			ImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// Clears the view as loading starts so a recycled ImageView does not keep
					// showing its previous image.
					imageView.setImageBitmap(null);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});	
		}
	}

	/**
	 * 加载本地图片
	 */
	public void setImageViewBitmap(final int position,final ImageView imageView,final int width,final int height){
		String url = null;
		if(dataList!=null && dataList.size() > position){
			url = dataList.get(position);
		}
		if(!TextUtils.isEmpty(url)){
			final String path = url;
			Bitmap bitmap = BitmapLruCache.getInstance().getBitmapFromMemCache(path);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				ThreadPoolHelper.getInstance().submit(new Runnable() {
					@Override
					public void run() {
						Bitmap mBitmap = null;
						if(dataList!=null && dataList.size() > position){
							mBitmap = ScaleBitmap.getLocalBitmap(path, width, height);
							BitmapLruCache.getInstance().addBitmapToCache(path, mBitmap);
						}
						ModifyProActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									Bitmap mBitmap = BitmapLruCache.getInstance().getBitmapFromMemCache(path);
									if (mBitmap != null) {
										imageView.setImageBitmap(mBitmap);
									} else {
										mBitmap = ScaleBitmap.getLocalBitmap(path, width, height);
										if (mBitmap != null) {
											imageView.setImageBitmap(mBitmap);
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
	 * Reads the bitmap for picturePath from the memory cache only and writes it as a JPEG at
	 * quality 40 to TEMP_PATH/<currentTimeMillis>.jpg. It returns "" when the cache has no bitmap
	 * or when writing throws, and the stream is closed in every case.
	 */
	private String saveImage(String picturePath){
		BufferedOutputStream bos = null;
		long currentTimeMillis = System.currentTimeMillis();
		Bitmap bitmap = BitmapLruCache.getInstance().getBitmapFromMemCache(picturePath);
		String savePath = "";
		if(bitmap != null){
			try {
				File file = new File(Constant.TEMP_PATH);
				if(!file.exists()){
					file.mkdirs();
				}
				savePath = Constant.TEMP_PATH + "/" + currentTimeMillis+".jpg";
				File saveFile = new File(savePath);
				bos=new BufferedOutputStream(new FileOutputStream(saveFile));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bos);
			}  catch (Exception e) {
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

	private String TAG = "RegisterActivity3";
	/**
	 * Sends a POST with the token, the slot index as a 1-based string (clickWhich 0 gives "1") and
	 * the saved file, using UTF-8 and a 10000 ms timeout. An empty path or a missing file only
	 * dismisses the waiting dialog.
	 */
	private void startUpload(final String savePath){
		if(!TextUtils.isEmpty(savePath)){
			final AjaxParams params = new AjaxParams();
			File file = new File(savePath);
			try {
				if(!file.exists()){
					LogUtil.e(TAG, "!file.exists()");
					dismissWaitingDialog();
					return;
				}
				params.put("usertoken", usertoken);
				params.put("index", (clickWhich+1)+"");
				params.put("picfile", file);
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.e(TAG, "Exception");
			}

			FinalHttp finalHttp = new FinalHttp();
			finalHttp.addHeader("Accept-Charset", "UTF-8");
			finalHttp.configCharset("UTF-8");
			finalHttp.configTimeout(10000);
			finalHttp.post("https://upload.example/ExcavateSnapchatWeb/userinfo/Regi3.do?method=upload", params, new AjaxCallBack<Object>(){

				@Override
				public void onStart() {
					super.onStart();
					LogUtil.e(TAG, "onStart");
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					LogUtil.e(TAG, "current="+current);
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					dismissWaitingDialog();
					// The re-encoded temp file, not the crop output, is what goes into dataList,
					// so the slot is afterwards shown as a local file.
					reflashPager(savePath);
					LogUtil.e(TAG, "onSuccess");
					// Only a successful upload to the first slot records the profile upload event.
					switch (clickWhich) {
					case FIRSTICON:
						//统计上传头像事件
						EventUtil.Snaper.profile_upload(mContext);
						break;
					default:
						break;
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismissWaitingDialog();
					LogUtil.e(TAG, "onFailure");
				}
			});
		}else{
			dismissWaitingDialog();
		}
	}

	/**
	 * The waiting dialog is shown first, and the disk write in saveImage runs on a new thread.
	 * startUpload is then posted back to the UI thread, where the dialog and request are handled.
	 */
	private void uploadImage(final String picturePath){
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

	@Override
	public void onClick(View v) {
		// Each thumbnail first records its slot and then opens the source chooser. The chooser
		// exists only if init completed its setup.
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
			// Same result rule as the toolbar's home button.
			case R.id.bt_modify_go:
				if(dataList != null && dataList.size() > 0){
					setResult(RESULT_OK);
				}
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Pages are ImageViews built on demand from dataList by index; it reads the activity's list
	 * directly rather than holding a copy.
	 */
	class adapter extends PagerAdapter{
		private int mChildCount = 0;

		@Override
		public int getCount() {
			return dataList.size();
		}

		/**
		 * Replaces the shared dataList contents in place, so the thumbnails and upload code see
		 * the same new list.
		 */
		public void initList(List<String> list){
			if(list != null){
				dataList.clear();
				dataList.addAll(list);
				notifyDataSetChanged();
			}
		}

		@Override 
		public void notifyDataSetChanged() { 
			// Records the page count at the moment of the change for getItemPosition to count
			// down.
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

		/**
		 * mChildCount is set only from getCount() or decremented while positive, so it never goes
		 * negative. Every reachable branch therefore returns POSITION_NONE, which makes the
		 * ViewPager destroy and recreate each page on every data change. That is how a replaced
		 * image becomes visible.
		 */
		@Override 
		public int getItemPosition(Object object) { 
			int index = POSITION_NONE;
			if (mChildCount > 0) {
				mChildCount--;
			} else if (mChildCount != 0) {
				index = super.getItemPosition(object);
			}
			return index; 
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(mContext);
			// CENTER_CROP fills the page regardless of the image's aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			loadImage(position, imageView);
			container.addView(imageView);
			return imageView;
		}
	}

	@Override
	public void action(int actionCode, String resultStr, int httpFlag) {
		dismissWaitingDialog();
		LogUtil.e("action-------------");
		if(!TextUtils.isEmpty(resultStr)){
			LogUtil.e("action",resultStr);
		}
		if(httpFlag == AUTOLOGIN_REQUEST){
			if(actionCode == EVENT_GET_DATA_SUCCESS){
				if(!TextUtils.isEmpty(resultStr)){
					LoginBack loginBack = GsonUtil.jsonToBean(resultStr, LoginBack.class);
					if(loginBack != null && loginBack.getState() == 10000){
						Message message = Message.obtain();
						message.what = START_OPERATE;
						message.obj = loginBack;
						mHandler.sendMessage(message);
					}
				}
			}
		}
	}
	/**
	 * 自动登陆请求  
	 */
	private int AUTOLOGIN_REQUEST = 1;
}
