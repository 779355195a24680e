/*
 * Lets the user take or pick a picture and hands its file path to CropperActivity. Tapping the
 * picture button shows a chooser dialog built once in init. Item 0 launches the camera writing to
 * a temp file whose Uri is kept in mImageUri, and item 1 opens the gallery. onActivityResult turns
 * either result into a file path and starts the cropper. mImageUri is saved and restored across
 * recreation so a camera result can still find its file.
 */
package com.nordetix.forsnapchat.activitys.register;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nordetix.forsnapchat.R;
import com.nordetix.forsnapchat.activitys.BaseActivity;
import com.nordetix.forsnapchat.utils.FileUtil;
import com.nordetix.moreapp.util.RCAppUtils;
import com.nordetix.moreapp.util.RCImageUtils;

import java.io.File;

/**
 * 选择图片并进入裁剪的页面
 */
public class RegisterUploadActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private ImageButton open_pictrue;
    private Context mContext = this;
    // 拍照和相册的请求码
    private final int REQUEST_CODE_CAMERA = 1;
    private final int REQUEST_CODE_GALLARY = 2;
    private Dialog mSourceChooseDialog;// 图片来源选择对话框
    /**
     * Bundle key under which mImageUri survives activity recreation.
     */
    private static final String INSTANCE_KEY_IMAGE_URI = "image_uri";
    private Uri mImageUri;// 从相机获取图片的uri
    private String usertoken;
    /**
     * Uses the same 100000.0 "not known" marker as the previous screen.
     */
    private Double latitude = 100000.0;
    private Double longitude = 100000.0;
    private String countryId;
    private String cityName;// 城市ID
    private String pushtoken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setParentContentView(R.layout.activity_register_uplaod);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.upload_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化Toolbar
     */
    private void initActionBar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.upload_title_name));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void findAllView() {
        toolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        open_pictrue = (ImageButton) findViewById(R.id.ib_open_pictrue);
    }

    @Override
    protected void init() {
        initActionBar();
        Intent intent = getIntent();
        if(null!=intent){
            Bundle bundle = intent.getExtras();
            if(null!=bundle){
                // These keys are the ones RegisterActivity2.getBundle writes. Missing extras leave
                // the marker or "".
                latitude = bundle.getDouble("latitude", 100000.0);
                longitude = bundle.getDouble("longitude", 100000.0);
                countryId =bundle.getString("countryId", "");
                cityName = bundle.getString("cityName", "");
                pushtoken = bundle.getString("pushtoken", "");
            }
        }
        // The dialog is built once here. onClick checks it for null in case the button is tapped
        // before init.
        initDialog();
    }

    @Override
    protected void setListener() {
        open_pictrue.setOnClickListener(this);
    }

    /**
     * 初始化选择图片来源的对话框
     */
    private void initDialog() {
        DialogInterface.OnClickListener onPhotoSourceChooseListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped item's index in R.array.image_sources, so the array must
                // list the camera first and the gallery second.
                switch (which) {
                    case 0: {
                        // start camera
                        startCamera();
                        break;
                    }
                    case 1:
                        // start browse image
                        startAlbum();
                        break;
                    default:
                        break;
                }
                // The chooser closes after either choice.
                dialog.dismiss();
            }

        };

        AlertDialog.Builder sourceChooseDialogBuilder = RCAppUtils.getAlertDialogBuilder(this);
        sourceChooseDialogBuilder.setItems(R.array.image_sources, onPhotoSourceChooseListener);
        mSourceChooseDialog = sourceChooseDialogBuilder.create();
    }

    /**
     * 拍照或相册获取图片回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A gallery pick must be OK and carry data. A null Uri returns silently, and an empty
        // resolved path or any exception shows the cancel toast.
        if (requestCode == REQUEST_CODE_GALLARY && resultCode == RESULT_OK && data != null) {
            try {
                Uri selectedImage = data.getData();
                if (selectedImage == null) {
                    return;
                }
                String path = RCImageUtils.getRealPath(this, selectedImage);
                if (!TextUtils.isEmpty(path)) {
                    startCropper(path);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(mContext, mContext.getString(R.string.cancle_Image), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        // The camera wrote to mImageUri. If that file is missing, the path of the Uri returned in
        // data is used instead, and the path is passed on even when neither exists.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK) {
            if (mImageUri != null) {

                String path = mImageUri.getPath();
                File file = new File(path);
                if (!file.exists()) {
                    if (data != null && data.getData() != null) {
                        path = data.getData().getPath();
                    }
                }
                startCropper(path);
            }
        }

    }

    /**
     * 打开一个新的Activity，进入图片裁剪
     * 
     * @param path
     */
    private void startCropper(String path) {
        Intent intent = new Intent(mContext, CropperActivity.class);
        Bundle bundle = getBundle();
        // The cropper reads the image location from "picturePath".
        bundle.putString("picturePath", path);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 创建传给裁剪页面的Bundle
     * 
     * @return
     */
    private Bundle getBundle() {
        // Starts empty, so picturePath is the only extra startCropper sends.
        Bundle bundle = new Bundle();
        return bundle;
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // set the output image file path
        String filePath = FileUtil.getTempFilePath();

        // Without a temp path the camera is not launched and nothing is shown.
        if (!TextUtils.isEmpty(filePath)) {
            mImageUri = Uri.fromFile(new File(FileUtil.getTempFilePath()));

            intent.putExtra("orientation", 0);
            // EXTRA_OUTPUT asks the camera to write the full image to this Uri, which is why the
            // result handler reads mImageUri rather than data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
    }

    private void startAlbum() {
        // ACTION_PICK on the external images collection returns a content Uri, which
        // RCImageUtils.getRealPath turns into a file path.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_GALLARY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 保存拍照图片的uri
        outState.putParcelable(INSTANCE_KEY_IMAGE_URI, mImageUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // 恢复拍照图片的uri
        mImageUri = savedInstanceState.getParcelable(INSTANCE_KEY_IMAGE_URI);
    }

    @Override
    public void onClick(View v) {
        // The picture button is the only view this listener is registered on.
        switch (v.getId()) {
            case R.id.ib_open_pictrue:
                if (mSourceChooseDialog != null) {
                    mSourceChooseDialog.show();
                }
                break;

            default:
                break;
        }
    }

}
