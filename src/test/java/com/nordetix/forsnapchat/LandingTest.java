/*
 * Tests the screens a signed-out user sees: the landing guide in FirstLoginActivity and
 * MainActivity, the preview cards that browsing opens, and the privacy screen. Browsing goes
 * through the gender dialog: item 0 starts PreviewActivity with gender 1 and item 1 with gender 0.
 * The preview then loads cards of that gender from BackendServer in one request. Checks cover the
 * guide dots and texts, the card count and page label, the toast on the last card, and the links
 * each screen starts.
 */
package com.nordetix.forsnapchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordetix.forsnapchat.activitys.FirstLoginActivity;
import com.nordetix.forsnapchat.activitys.LoginActivity;
import com.nordetix.forsnapchat.activitys.MainActivity;
import com.nordetix.forsnapchat.activitys.PreviewActivity;
import com.nordetix.forsnapchat.activitys.PrivacyActivity;
import com.nordetix.forsnapchat.activitys.register.RegisterActivity1;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2-4: the landing guide and its links, the preview cards, the privacy screen. */
public class LandingTest extends AppTest {

	/** Clicks "browse" on the landing and chooses a gender dialog item; returns the intent it starts. */
	private Intent browse(Activity landing, int item) {
		landing.findViewById(R.id.bt_browse).performClick();
		idle();
		// Idling after the click lets the dialog show, so getLatestAlertDialog returns it and not
		// an earlier one.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		idle();
		return nextStarted();
	}

	private PreviewActivity preview(int item) {
		// Starts the preview with the very intent the landing produced, so its gender extra is the
		// one chosen, then waits for the single card request to be answered.
		PreviewActivity preview = start(PreviewActivity.class, browse(start(FirstLoginActivity.class, null), item));
		awaitRequests(1);
		return preview;
	}

	private boolean shows(ImageView view, int drawable) {
		// Drawables loaded from the same resource share one ConstantState, so an identity
		// comparison tells which resource an ImageView shows.
		return view.getDrawable().getConstantState() == app.getDrawable(drawable).getConstantState();
	}

	/**
	 * Reads the given TextView from each card view the pager has created; with only two cards,
	 * both are children.
	 */
	private static Set<String> cardTexts(ViewGroup pager, int id) {
		Set<String> texts = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			texts.add(((TextView) pager.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	@Test
	public void browseGirlsOpensPreviewWithGender1() {
		Intent next = browse(start(FirstLoginActivity.class, null), 0);
		assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("gender", -1));
		// Browsing from the first-login landing also records that the first login has happened.
		assertFalse(sp.getBoolean("isFirstLogin", true));
	}

	@Test
	public void mainLandingPagesTheGuideAndLinksBoysAndLogin() {
		MainActivity main = start(MainActivity.class, null);
		ImageView[] dots = { (ImageView) main.findViewById(R.id.iv_mian_point1),
				(ImageView) main.findViewById(R.id.iv_mian_point2), (ImageView) main.findViewById(R.id.iv_mian_point3) };
		int[] texts = { R.string.mian_des1, R.string.mian_des2, R.string.mian_des3 };
		ViewPager pager = (ViewPager) main.findViewById(R.id.vp_mian_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// On each page exactly the dot with the same index shows the selected image and the others
		// the unselected one. The description text follows the page.
		for (int page = 0; page < 3; page++) {
			pager.setCurrentItem(page, false);
			idle();
			for (int d = 0; d < 3; d++) {
				assertEquals(d == page, shows(dots[d], R.drawable.mianac_point_select));
				assertEquals(d != page, shows(dots[d], R.drawable.mianac_point_unselect));
			}
			assertEquals(text(texts[page]), ((TextView) main.findViewById(R.id.tv_mian_yd_des)).getText().toString());
		}

		Intent next = browse(main, 1);
		assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, next.getIntExtra("gender", -1));

		main.findViewById(R.id.tv_login).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void previewShowsCardsOfTheChosenGender() {
		user("anna@mail.example", "anna1", 25, 1);
		user("bea@mail.example", "bea1", 31, 1);
		user("carl@mail.example", "carl1", 40, 0);
		// Item 0 asks for gender 1, so only anna and bea are cards ("1/2") and carl is left out.
		PreviewActivity preview = preview(0);
		ViewPager pager = (ViewPager) preview.findViewById(R.id.vp_preview_viewpager);
		assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_preview_pagenum)).getText().toString());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(Set.of("25", "31"), cardTexts(pager, R.id.tv_operate_age));
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertTrue(shows(pager.getChildAt(i).findViewById(R.id.iv_operate_gender), R.drawable.opeac_woman_icon));
		}
	}

	@Test
	public void previewToastsOnTheLastCardOnly() {
		user("carl@mail.example", "carl1", 40, 0);
		user("dan@mail.example", "dan1", 22, 0);
		user("eric@mail.example", "eric1", 35, 0);
		PreviewActivity preview = preview(1);
		ViewPager pager = (ViewPager) preview.findViewById(R.id.vp_preview_viewpager);
		TextView pagenum = (TextView) preview.findViewById(R.id.tv_preview_pagenum);
		pager.setCurrentItem(1, false);
		idle();
		assertEquals("2/3", pagenum.getText().toString());
		// No toast has been shown on the middle card; the preview_notice toast appears only when
		// the last card (3/3) is reached.
		assertNull(toast());
		pager.setCurrentItem(2, false);
		idle();
		assertEquals("3/3", pagenum.getText().toString());
		assertEquals(text(R.string.preview_notice), toast());
	}

	@Test
	public void previewLinksOpenPrivacyAndSignUp() {
		PreviewActivity preview = preview(0);
		preview.findViewById(R.id.tv_preview_privacy).performClick();
		assertEquals(PrivacyActivity.class.getName(), nextStarted().getComponent().getClassName());
		preview.findViewById(R.id.bt_preview_signup).performClick();
		assertEquals(RegisterActivity1.class.getName(), nextStarted().getComponent().getClassName());
		// Signing up also finishes the preview, while the privacy link leaves it open.
		assertTrue(preview.isFinishing());
	}

	@Test
	public void privacyShowsTheTextAndUpClosesIt() {
		PrivacyActivity privacy = start(PrivacyActivity.class, new Intent(app, PrivacyActivity.class));
		ArrayList<View> found = new ArrayList<View>();
		privacy.getWindow().getDecorView().findViewsWithText(found, text(R.string.privacy_content), View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view carries the privacy text, and it is actually visible on screen.
		assertEquals(1, found.size());
		assertTrue(found.get(0).isShown());
		idle();
		// Pressing the home (up) menu item finishes the screen.
		shadowOf(privacy).clickMenuItem(android.R.id.home);
		assertTrue(privacy.isFinishing());
	}
}
