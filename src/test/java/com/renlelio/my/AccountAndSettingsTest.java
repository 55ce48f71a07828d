/*
 * Walks the account page and the settings screen as a logged-in user. The first test changes
 * nickname and city through the shared city picker, then changes the head picture by camera and by
 * gallery. It confirms each change through the my/get_user endpoint and checks that My shows the
 * new nickname once the account page returns. The second visits feedback, about-us, the hot line
 * and the update service in turn, and finally logs out.
 */
package com.renlelio.my;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.renlelio.AppTest;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.home.CityTest;
import com.renlelio.pub.extendsclass.BaseWebActivity;
import com.renlelio.service.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountAndSettingsTest extends AppTest {

	@Test
	public void nicknameCityAndHeadPictureAreChanged() throws Exception {
		String tel = loggedInUser();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_my_tab);
		waitFor(() -> text(main, R.id.my_account_text).equals("用户" + tel.substring(7)));
		click(main, R.id.my_account_layout);
		AccountActivity account = startForResult(main, AccountActivity.class);
		assertEquals("北京", text(account, R.id.my_account_city_text));
		click(account, R.id.my_account_submit_btn);
		// Submitting an unchanged nickname and city only shows a toast.
		assertEquals("请修改昵称、城市", toast());

		type(account, R.id.my_account_nickname_edit, "小明");
		click(account, R.id.my_account_city_layout);
		CityTest.pickHotCity(account, "广州");
		click(account, R.id.my_account_submit_btn);
		// Polls my/get_user until the new city shows, then checks the nickname with one more call.
		waitFor(() -> post("my/get_user", "tel", tel, "ver", "1").contains("\"city\":\"广州\""));
		assertTrue(post("my/get_user", "tel", tel, "ver", "1").contains("\"nickname\":\"小明\""));

		click(account, R.id.my_account_picture_layout);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_camera_btn).performClick();
		// The camera request is answered with a 200x200 bitmap in the "data" extra.
		Intent camera = shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(account).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		waitForToast("头像已更新");
		// The stored head value must point under the backend's upload path.
		assertTrue(post("my/get_user", "tel", tel, "ver", "1").contains("\"head\":\"http://api.app.example/upload/"));
		click(account, R.id.my_account_picture_layout);
		// Resetting the toasts clears the first 头像已更新, so the next wait only sees the one from the
		// gallery upload.
		ShadowToast.reset();
		pickFromGallery(account);
		waitForToast("头像已更新");

		// My shows the changes when the account page returns
		returnResult(main, account);
		waitFor(() -> text(main, R.id.my_account_text).equals("小明"));
	}

	@Test
	public void settingsOfferFeedbackHotLineUpdateAndLogOut() throws Exception {
		String tel = loggedInUser();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_my_tab);
		waitFor(() -> text(main, R.id.my_account_text).equals("用户" + tel.substring(7)));
		// A new user's balance is shown as ¥0.00.
		assertEquals("¥0.00", text(main, R.id.my_balance_text));
		click(main, R.id.header_set_layout);
		SettingActivity settings = next(main, SettingActivity.class);

		click(settings, R.id.setting_feedback_layout);
		FeedbackActivity feedback = next(settings, FeedbackActivity.class);
		click(feedback, R.id.setting_feedback_btn);
		assertEquals("请输入反馈意见", toast());
		type(feedback, R.id.setting_feedback_content_edit, "希望增加夜间服务");
		click(feedback, R.id.setting_feedback_btn);
		waitFor(feedback::isFinishing);
		assertEquals("感谢您的反馈", toast());

		click(settings, R.id.setting_about_us_layout);
		BaseWebActivity about = next(settings, BaseWebActivity.class);
		// The about page must load the backend's my/about_us page in its web view.
		assertEquals("https://api.orders.example/my/about_us", shadowOf((android.webkit.WebView) about.findViewById(R.id.baseweb_webview)).getLastLoadedUrl());

		click(settings, R.id.setting_appeal_layout);
		Intent call = nextIntent(settings);
		// The appeal entry places a call with ACTION_CALL rather than opening a dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:400-800-1234"), call.getData());

		// the backend knows a newer version than this one: the update downloads it and opens it to install
		click(settings, R.id.setting_update_layout);
		Intent update = startedService(UpdateService.class);
		// The started service intent is replayed into a real UpdateService, with startCommand
		// getting no flags and start id 1.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		Intent install = nextIntent(RuntimeEnvironment.getApplication());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at a non-empty file, so the download has to have written
		// data.
		assertTrue(new java.io.File(install.getData().getPath()).length() > 0);

		click(settings, R.id.setting_exit_layout);
		assertEquals(MainActivity.class.getName(), nextIntent(settings).getComponent().getClassName());
		// Exiting drops the user id to 0 and removes tel from accountImf.
		assertEquals(0, userId());
		assertFalse(settings.getSharedPreferences("accountImf", 0).contains("tel"));
	}
}
