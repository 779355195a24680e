/*
 * Exercises photo picking on the upload page, the cropper, and register page 3's uploads against
 * the test backend. Photos are real JPEG files in the cache directory, and a crop is placed
 * straight into BitmapLruCache under the photo's path, the same key the cropper writes, so page 3
 * tests can skip the cropper's screen. Activity results are fed back with receiveResult on the
 * intent that asked for them, and waitFor polls until the page's background work shows its effect,
 * such as the wait dialog closing or the pager filling.
 */
package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.ImageView;

import com.google.gson.JsonParser;
import com.nordetix.forsnapchat.activitys.OperateActivity;
import com.nordetix.forsnapchat.activitys.register.CropperActivity;
import com.nordetix.forsnapchat.activitys.register.RegisterActivity3;
import com.nordetix.forsnapchat.activitys.register.RegisterUploadActivity;
import com.nordetix.forsnapchat.bean.response.UserInfo;
import com.nordetix.forsnapchat.utils.BitmapLruCache;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Jobs 9-11: photo source, cropper and register page 3's uploads. */
public class PhotoTest extends AppTest {

	/** A real JPEG file of the given size. */
	private String jpegFile(int width, int height) throws IOException {
		// createTempFile gives each call its own name, so several photos in one test never share a
		// path or a cache key.
		File file = File.createTempFile("photo", ".jpg", app.getCacheDir());
		writeJpeg(file, width, height, 0xff3366cc);
		return file.getPath();
	}



	/**
	 * A gallery result names the chosen image as a file URI in its data.
	 */
	private static Intent picked(String path) {
		return new Intent().setData(Uri.fromFile(new File(path)));
	}

	/** The upload page as register page 2 opens it. */
	private RegisterUploadActivity uploadPage() {
		Intent intent = new Intent(app, RegisterUploadActivity.class)
				.putExtra("latitude", 100000.0)
				.putExtra("longitude", 100000.0)
				.putExtra("countryId", "US")
				.putExtra("cityName", "")
				.putExtra("pushtoken", "");
		return start(RegisterUploadActivity.class, intent);
	}

	/** A user past register page 2, whose session is stored. */
	private BackendServer.User registered() {
		// Regi1 and Regi2 are called on the backend directly, then the token and step 2 are
		// stored, so page 3 starts with user cy, age 22 and gender 1, already known to the
		// backend.
		String reply = backend.call("userinfo/Regi1.do", "{\"userid\":\"cy@mail.example\",\"password\":\"secret1\"}");
		String token = JsonParser.parseString(reply).getAsJsonObject().get("usertoken").getAsString();
		backend.call("userinfo/Regi2.do", "{\"usertoken\":\"" + token + "\",\"snapchatid\":\"cy1\",\"age\":22,\"gender\":1}");
		sp.edit().putString("usertoken", token).putInt("step", 2).commit();
		// The backend's own record is returned so tests can read the url fields that uploads fill
		// in.
		return backend.userByEmail("cy@mail.example");
	}

	/** The path of a picked photo whose 640x640 crop the cropper has cached. */
	private String cropped() throws IOException {
		// The file on disk is 400x300 while the cached crop is a separate 640x640 bitmap, so an
		// upload can be recognized as the crop by its size.
		String path = jpegFile(400, 300);
		Bitmap crop = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
		crop.eraseColor(0xffcc3366);
		BitmapLruCache.getInstance().addBitmapToCache(path, crop);
		return path;
	}

	private RegisterActivity3 page3() throws IOException {
		Intent intent = new Intent(app, RegisterActivity3.class).putExtra("picturePath", cropped());
		return start(RegisterActivity3.class, intent);
	}

	/** Sets a slot's photo: source dialog, gallery, the cropper's result, upload. */
	private void addPhoto(RegisterActivity3 page, int slot) throws IOException {
		// Passing 1 to chooseSource picks the gallery, which yields ACTION_PICK; 0 picks the
		// camera and yields ACTION_IMAGE_CAPTURE.
		IntentForResult pick = chooseSource(page, slot, 1);
		String path = cropped();
		// After the pick, page 3 must ask the cropper for a result with the picked path and
		// startfrom reg3, which makes the cropper return its crop instead of opening page 3.
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, picked(path));
		IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(CropperActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(path, crop.intent.getStringExtra("picturePath"));
		assertEquals("reg3", crop.intent.getStringExtra("startfrom"));
		shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("picturePath", path));
		// The upload runs behind a dialog; the slot counts as set once that dialog is no longer
		// showing.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String name(String url) {
		// Keeps what follows the last slash of a stored photo URL, the name backend.photo looks
		// up: a URL ending in /abc.jpg gives abc.jpg.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	@Test
	public void galleryPhotoGoesToTheCropper() throws IOException {
		RegisterUploadActivity page = uploadPage();
		IntentForResult pick = chooseSource(page, R.id.ib_open_pictrue, 1);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		String path = jpegFile(400, 300);
		// A file URI lets the page resolve a path, so the cropper is opened with that same path.
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, picked(path));
		Intent next = nextStarted();
		assertEquals(CropperActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(path, next.getStringExtra("picturePath"));
	}

	@Test
	public void cameraPhotoGoesToTheCropper() throws IOException {
		RegisterUploadActivity page = uploadPage();
		IntentForResult capture = chooseSource(page, R.id.ib_open_pictrue, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The camera intent names its own output file; the test writes a JPEG there and returns a
		// null data intent, so the page must take the path from the output URI it chose.
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(new File(output.getPath()), 400, 300, 0xff3366cc);
		shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Intent next = nextStarted();
		assertEquals(CropperActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(output.getPath(), next.getStringExtra("picturePath"));
	}

	@Test
	public void uploadPageIgnoresACancelAndRejectsAPhotoWithoutPath() {
		RegisterUploadActivity page = uploadPage();
		IntentForResult pick = chooseSource(page, R.id.ib_open_pictrue, 1);
		// A cancelled pick must start nothing.
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertNull(nextStarted());

		pick = chooseSource(page, R.id.ib_open_pictrue, 1);
		// A content URI that cannot be resolved to a file yields no path, so the page shows
		// cancle_Image and does not open the cropper.
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(text(R.string.cancle_Image), toast());
		assertNull(nextStarted());
	}

	@Test
	public void cropperCachesASquare640CropAndOpensPage3() throws IOException {
		String path = jpegFile(400, 300);
		CropperActivity cropper = start(CropperActivity.class, new Intent(app, CropperActivity.class).putExtra("picturePath", path));
		idle();
		// Before confirming, the cropper shows the picture at its full 400x300 size.
		Bitmap loaded = shown((ImageView) cropper.findViewById(R.id.ImageView_image));
		assertEquals(400, loaded.getWidth());
		assertEquals(300, loaded.getHeight());

		// Confirming caches a 640x640 crop under the original path although the source was
		// 400x300, opens page 3 with that path, and finishes the cropper.
		shadowOf(cropper).clickMenuItem(R.id.cropper_ok);
		Bitmap crop = BitmapLruCache.getInstance().getBitmapFromMemCache(path);
		assertEquals(640, crop.getWidth());
		assertEquals(640, crop.getHeight());
		Intent next = nextStarted();
		assertEquals(RegisterActivity3.class.getName(), next.getComponent().getClassName());
		assertEquals(path, next.getStringExtra("picturePath"));
		assertTrue(cropper.isFinishing());
	}

	@Test
	public void cropperStartedFromPage3ReturnsTheCropAndClosesWithoutAPath() throws IOException {
		// A portrait 300x400 source checks that the crop is 640x640 in either orientation.
		String path = jpegFile(300, 400);
		Intent intent = new Intent(app, CropperActivity.class).putExtra("picturePath", path).putExtra("startfrom", "reg3");
		CropperActivity cropper = start(CropperActivity.class, intent);
		idle();
		shadowOf(cropper).clickMenuItem(R.id.cropper_ok);
		// With startfrom reg3 the cropper sets RESULT_OK with the path as its result and starts no
		// other screen.
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		assertEquals(path, shadowOf(cropper).getResultIntent().getStringExtra("picturePath"));
		Bitmap crop = BitmapLruCache.getInstance().getBitmapFromMemCache(path);
		assertEquals(640, crop.getWidth());
		assertEquals(640, crop.getHeight());
		assertNull(nextStarted());
		assertTrue(cropper.isFinishing());

		// Started without a picturePath extra, the cropper finishes at once.
		assertTrue(start(CropperActivity.class, new Intent(app, CropperActivity.class)).isFinishing());
	}

	@Test
	public void page3UploadsTheCropShowsItAndGoOpensOperate() throws IOException {
		BackendServer.User cy = registered();
		RegisterActivity3 page = page3();
		ViewPager pager = (ViewPager) page.findViewById(R.id.vp_reg3_viewpager);
		// Opening page 3 uploads the cached crop by itself; the stored photo decodes at 640x640,
		// so the crop and not the 400x300 file was sent.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(1, pager.getAdapter().getCount());
		byte[] photo = backend.photo(name(cy.url1));
		Bitmap stored = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		assertEquals(640, stored.getWidth());
		assertEquals(640, stored.getHeight());
		// After the upload the stored step drops from 2 to 0.
		assertEquals(0, sp.getInt("step", -1));
		// The pager's single page gets its bitmap later than the adapter is set, hence the second
		// wait.
		waitFor(() -> pager.getChildCount() == 1 && shown((ImageView) pager.getChildAt(0)) != null);

		// Go sends one request and opens the main screen with cy's profile, whose url1 is the
		// photo just uploaded.
		page.findViewById(R.id.bt_reg3_go).performClick();
		awaitRequests(1);
		Intent next = nextStarted();
		assertEquals(OperateActivity.class.getName(), next.getComponent().getClassName());
		UserInfo info = (UserInfo) next.getSerializableExtra("userInfo");
		assertEquals(cy.userid, info.getUserid());
		assertEquals(cy.url1, info.getUrl1());
	}

	@Test
	public void page3WithACropMissingFromTheCacheEndsTheWait() throws IOException {
		BackendServer.User cy = registered();
		// The file exists but no crop was cached for its path; the wait dialog must still close,
		// and nothing reaches the backend, so url1 stays null.
		start(RegisterActivity3.class, new Intent(app, RegisterActivity3.class).putExtra("picturePath", jpegFile(400, 300)));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(cy.url1);
	}

	@Test
	public void page3AddsPhotosTwoAndThreeAndReplacesPhotoOne() throws IOException {
		BackendServer.User cy = registered();
		RegisterActivity3 page = page3();
		ViewPager pager = (ViewPager) page.findViewById(R.id.vp_reg3_viewpager);
		waitFor(() -> pager.getAdapter() != null);
		// url1 from the automatic first upload is kept to show that choosing slot 1 later replaces
		// it.
		String first = cy.url1;

		addPhoto(page, R.id.ib_image_choice2);
		assertEquals(2, pager.getAdapter().getCount());
		assertNotNull(backend.photo(name(cy.url2)));
		addPhoto(page, R.id.ib_image_choice3);
		assertEquals(3, pager.getAdapter().getCount());
		assertNotNull(backend.photo(name(cy.url3)));

		String second = cy.url2;
		// Choosing slot 1 again keeps the pager at three photos, changes url1 and leaves url2 as
		// it was.
		addPhoto(page, R.id.ib_image_choice1);
		assertEquals(3, pager.getAdapter().getCount());
		assertNotEquals(first, cy.url1);
		assertEquals(second, cy.url2);
	}
}
