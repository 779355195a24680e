/*
 * Opens ModifyProActivity for a signed-in user whose single photo is BLUE, then adds or replaces a
 * photo. chooseSource picks the camera or the gallery, receiveResult feeds the source's answer
 * back, and crop() plays the cropper's part, after which the activity uploads through Regi3.do.
 * Results are checked both in the backend's stored user, through storedGreen, and in the views:
 * the ViewPager page count, the thumbnails and the page-indicator points. Two tests stop early,
 * one with a crop missing from the cache and one with a gallery Uri that has no file.
 */
package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nordetix.forsnapchat.activitys.ModifyProActivity;
import com.nordetix.forsnapchat.activitys.register.CropperActivity;
import com.nordetix.forsnapchat.utils.BitmapLruCache;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Job 19: modify profile: current photos, a new or replaced photo through the cropper and Regi3.do, done. */
public class ModifyProTest extends AppTest {
	private static final int GREEN = 0xff22aa22;
	private static final int BLUE = 0xff3366cc;
	private BackendServer.User me;
	private ModifyProActivity activity;

	@Before
	public void open() {
		me = user("me@mail.example", "me1", 30, 0);
		Intent intent = new Intent(app, ModifyProActivity.class);
		intent.putExtra("userInfo", signIn(me));
		activity = start(ModifyProActivity.class, intent);
		// Each test starts only after the first thumbnail shows the existing BLUE photo, so
		// initial loading cannot race the test.
		waitFor(() -> shows(R.id.ib_image_choice1, BLUE));
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	/**
	 * The pager has one page per photo, so its count is the number of photos shown.
	 */
	private int photoCount() {
		return ((ViewPager) activity.findViewById(R.id.vp_modify_viewpager)).getAdapter().getCount();
	}



	/** Checks the cropper was opened for path and answers as it does: the picture scaled to 640 cached under path, RESULT_OK. */
	private void crop(String path) {
		ShadowActivity.IntentForResult cropper = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropperActivity.class.getName(), cropper.intent.getComponent().getClassName());
		assertEquals(path, cropper.intent.getStringExtra("picturePath"));
		assertEquals("reg3", cropper.intent.getStringExtra("startfrom"));
		// The activity reads the crop from BitmapLruCache under the path it gets back, so the
		// bitmap is cached before the result is delivered. The missing-cache test skips exactly
		// this step.
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(path), 640, 640, true);
		BitmapLruCache.getInstance().addBitmapToCache(path, cropped);
		shadowOf(activity).receiveResult(cropper.intent, Activity.RESULT_OK, new Intent().putExtra("picturePath", path));
	}


	private boolean shows(int id, int color) {
		return near(color, middle((ImageView) activity.findViewById(id)));
	}

	private boolean storedGreen(String url) {
		// The stored photo is looked up by the last URL segment, e.g. a URL ending "/p/abc.jpg"
		// gives "abc.jpg".
		byte[] photo = backend.photo(url.substring(url.lastIndexOf('/') + 1));
		Bitmap bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		// Width 640 proves the upload is the cropped bitmap, not the 64-pixel file, and 320 is its
		// centre.
		return bitmap.getWidth() == 640 && near(GREEN, bitmap.getPixel(320, 320));
	}

	@Test
	public void addedGalleryPhotoIsUploadedAsSecondAndShown() throws IOException {
		// With one photo the second choice slot is offered, the third is hidden, and no page point
		// is shown.
		assertEquals(1, photoCount());
		assertEquals(View.VISIBLE, visibility(R.id.ib_image_choice2));
		assertEquals(View.GONE, visibility(R.id.ib_image_choice3));
		assertEquals(View.GONE, visibility(R.id.iv_modify_point1));
		String url1 = backend.user(me.userid).url1;

		// Option 1 of the source chooser is the gallery pick; option 0, used below, is the camera.
		ShadowActivity.IntentForResult gallery = chooseSource(activity, R.id.ib_image_choice2, 1);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = new File(app.getCacheDir(), "picked.jpg");
		// The picked file is 64x64 GREEN, so a 640-wide GREEN upload can only come from the crop.
		writeJpeg(picked, 64, 64, GREEN);
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(picked.getPath());

		waitFor(() -> photoCount() == 2);
		BackendServer.User stored = backend.user(me.userid);
		assertTrue(storedGreen(stored.url2));
		// Adding a second photo leaves url1 as it was.
		assertEquals(url1, stored.url1);
		assertEquals(View.VISIBLE, visibility(R.id.iv_modify_point2));
		assertEquals(View.VISIBLE, visibility(R.id.ib_image_choice3));
		waitFor(() -> shows(R.id.ib_image_choice2, GREEN));

		activity.findViewById(R.id.bt_modify_go).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cameraPhotoReplacesTheFirst() throws IOException {
		String url1 = backend.user(me.userid).url1;
		ShadowActivity.IntentForResult camera = chooseSource(activity, R.id.ib_image_choice1, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera intent names its output Uri, and the test writes the shot there. The result
		// data is null because the picture is delivered through that file.
		String shot = ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		writeJpeg(new File(shot), 64, 64, GREEN);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(shot);

		waitFor(() -> !url1.equals(backend.user(me.userid).url1));
		BackendServer.User stored = backend.user(me.userid);
		assertTrue(storedGreen(stored.url1));
		// Replacing the first photo leaves url2 unset and the photo count at one.
		assertNull(stored.url2);
		waitFor(() -> shows(R.id.ib_image_choice1, GREEN));
		assertEquals(1, photoCount());
	}

	@Test
	public void cropMissingFromTheCacheEndsTheWait() throws IOException {
		ShadowActivity.IntentForResult gallery = chooseSource(activity, R.id.ib_image_choice2, 1);
		// A fresh temporary name ensures no entry cached in the shared BitmapLruCache under an
		// earlier path can match.
		File picked = File.createTempFile("picked", ".jpg", app.getCacheDir());
		writeJpeg(picked, 64, 64, GREEN);
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The cropper is answered without caching a bitmap. The test waits until the latest dialog
		// is closed, and the photo count stays at one.
		ShadowActivity.IntentForResult cropper = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(cropper.intent, Activity.RESULT_OK, new Intent().putExtra("picturePath", picked.getPath()));

		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, photoCount());
	}

	@Test
	public void galleryPickWithoutAFileIsRefused() {
		ShadowActivity.IntentForResult gallery = chooseSource(activity, R.id.ib_image_choice2, 1);
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/77")));
		assertEquals(text(R.string.cancle_Image), toast());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
