/*
 * Shows the image at the given path in a crop view locked to a 1:1 ratio. On the OK menu item it
 * rescales the crop so its larger side is 640 px, caches it in BitmapLruCache under the image
 * path, and hands that path on to RegisterActivity3. When started with startfrom "reg3" it returns
 * the path as a result; otherwise it starts RegisterActivity3 itself, and it finishes in both
 * cases.
 */
package com.nordetix.forsnapchat.activitys.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.activitys.BaseActivity;
import com.nordetix.forsnapchat.utils.BitmapLruCache;
import com.nordetix.forsnapchat.utils.DensityUtil;
import com.nordetix.forsnapchat.utils.ScaleBitmap;

/**是register3 的裁剪 */
public class CropperActivity extends BaseActivity implements View.OnClickListener {

	private Context					mContext	= this;
	private Toolbar					toolbar;
	private CropImageView			cropImageView;
	private String TAG ="CropperActivity" ;
	private String imagepath;
	private String startfrom ;
	private final String STARTFROM_REG3="reg3" ;
	private int windowWidth ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setParentContentView(R.layout.activity_cropper);
		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.cropper_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.cropper_ok: //点击 ok
			try{
				if (cropImageView != null) {
					Bitmap cropped = cropImageView.getCroppedImage();
					if (cropped != null) {
						//对裁剪之后的bitmap进行放大缩小，利于显示  传递跟缓存
						
						int bitmapWidth = cropped.getWidth();
						int bitmapHeight = cropped.getHeight();
						// The smaller of the two ratios fits the larger side to 640: for a
						// 1000x800 crop, 0.64 and 0.8 give 0.64, so 640x512. Smaller crops are
						// enlarged: a 320x320 crop becomes 640x640.
						float scaleWidth = 640.0f / bitmapWidth;
						float scaleHeight = 640.0f / bitmapHeight;
						float scale = scaleWidth > scaleHeight ? scaleHeight : scaleWidth;
						
						int targetW = Math.round(bitmapWidth * scale);
						int targetH = Math.round(bitmapHeight * scale);
						cropped = Bitmap.createScaledBitmap(cropped, targetW, targetH, true);
						
						// The bitmap is cached under the same path string that goes into the
						// intent, so the receiver can find it by that key.
						BitmapLruCache.getInstance().addBitmapToCache(imagepath, cropped);
						
						// Calling equals on the constant means a missing startfrom extra (null)
						// takes the else branch instead of throwing.
						if(STARTFROM_REG3.equals(startfrom)){
							Intent in=new Intent(mContext,RegisterActivity3.class) ;
							in.putExtra("picturePath", imagepath) ;
							setResult(RESULT_OK, in);
							finish() ;
						}else{
							Intent in =new Intent(mContext,RegisterActivity3.class);
							in.putExtra("picturePath", imagepath) ;
							startActivity(in);
							finish() ;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace() ;
			}
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initActionBar() {
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.cropper_title_name));
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void findAllView() {
		toolbar=(Toolbar) findViewById(R.id.tb_toolbar) ;
		cropImageView =(CropImageView) findViewById(R.id.cv_cropper_imageview) ;
	}

	@Override
	protected void init() {
		initActionBar() ;
		
		Intent intent=getIntent() ;
		imagepath=intent.getStringExtra("picturePath") ;
		startfrom=intent.getStringExtra("startfrom") ;
		windowWidth=DensityUtil.getWindowWidth(mContext) ;
		
		if(!TextUtils.isEmpty(imagepath)){
			// On screens wider than 720 px the image is loaded at 80% of the width, for example
			// 1080 becomes 864, and the same value is used for both bounds.
			if(windowWidth>720){
				windowWidth=Math.round(windowWidth*0.8f) ;
			}
			
			Bitmap bitmap = ScaleBitmap.getLocalBitmap(imagepath, windowWidth, windowWidth);
			if(bitmap!=null){
				cropImageView.setImageBitmap(bitmap);
				cropImageView.setFixedAspectRatio(true);
				cropImageView.setAspectRatio(1, 1) ;
				cropImageView.setGuidelines(1) ;
			}
		}else{
			// Without a picture path there is nothing to crop, so the screen closes at once.
			finish() ;
		}
		
	}

	Handler	mHandler	= new Handler() {
							public void handleMessage(android.os.Message msg) {
								switch (msg.what) {

								}
							};
						};

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View v) {
	}

}
