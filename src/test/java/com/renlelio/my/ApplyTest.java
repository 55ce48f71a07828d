/*
 * Applies for each of three badges through the ApplyActivity chooser and its forms. Each test
 * confirms the outcome by having the user grab a new order from another account: canTakeOrders
 * gets status 2 before an accepted application and 1 after. person fills the personal fields that
 * the common and skill forms share by building view ids from a prefix. photo taps a picture slot
 * and answers the camera from the photo dialog. The picture screens are opened for results and, in
 * the common test, handed back in turn to the form and the chooser.
 */
package com.renlelio.my;

import android.app.Activity;
import android.view.View;

import com.renlelio.AppTest;
import com.renlelio.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ApplyTest extends AppTest {

	/** Taps a picture, takes it with the camera from the photo dialog. */
	static void photo(Activity activity, int imageId) throws Exception {
		click(activity, imageId);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_camera_btn).performClick();
		// answerCamera answers the camera request with the named image.
		answerCamera(activity, "workupload.jpg");
	}

	/**
	 * Ids are built from the prefix, e.g. apply_common and idcard give apply_common_idcard_edit;
	 * each field is filled with 值 followed by its own name.
	 */
	static void person(Activity form, String prefix) {
		click(form, form.getResources().getIdentifier(prefix + "_female_checkbox", "id", form.getPackageName()));
		for (String field : new String[] { "name", "idcard", "urgent_name", "urgent_tel", "live_addr" }) {
			type(form, form.getResources().getIdentifier(prefix + "_" + field + "_edit", "id", form.getPackageName()), "值" + field);
		}
	}

	/**
	 * Starts the chooser, ticks one badge and presses next; the caller then takes the form that
	 * was opened for a result.
	 */
	static ApplyActivity chooseBadge(int checkboxId) {
		ApplyActivity apply = start(ApplyActivity.class);
		click(apply, checkboxId);
		click(apply, R.id.apply_next_btn);
		return apply;
	}

	/** The backend's answer when this user grabs a fresh order: status 2 until an application is accepted. */
	static boolean canTakeOrders() throws Exception {
		// Each call has a new user publish a fresh type-1 order, so there is always an unclaimed
		// order to grab. Any status other than 1 or 2 fails the test.
		int order = published(registered(newPhone()), 1, "北京", "申请后接单");
		String answer = post("order/receive_order", "receive_user_id", String.valueOf(userId()), "type_id", "1", "id",
				String.valueOf(order));
		assertTrue(answer, answer.contains("\"status\":1") || answer.contains("\"status\":2"));
		return answer.contains("\"status\":1");
	}

	@Test
	public void commonBadgeIsAppliedForWithThreePictures() throws Exception {
		loggedInUser();
		ApplyActivity apply = chooseBadge(R.id.apply_common_checkbox);
		ApplyCommonActivity form = startForResult(apply, ApplyCommonActivity.class);
		person(form, "apply_common");
		click(form, R.id.apply_common_next_btn);
		ApplyCommonPicActivity pictures = startForResult(form, ApplyCommonPicActivity.class);
		// a picture from the gallery before the camera has made the app's folder
		click(pictures, R.id.apply_common_pic_work_image);
		pickFromGallery(pictures);
		photo(pictures, R.id.apply_common_pic_idcard_image);
		click(pictures, R.id.apply_common_pic_btn);
		assertEquals("请上传身份证反面", toast());
		// The application is not yet sent here, so grabbing an order still gets status 2.
		assertFalse(canTakeOrders());
		photo(pictures, R.id.apply_common_pic_idcard2_image);
		click(pictures, R.id.apply_common_pic_btn);
		waitFor(pictures::isFinishing);
		assertEquals("申请已提交", toast());
		returnResult(form, pictures);
		returnResult(apply, form);
		// The chooser finishes once the form's result comes back to it.
		assertTrue(apply.isFinishing());
		assertTrue(canTakeOrders());
	}

	@Test
	public void skillBadgeIsAppliedForWithItsCertificate() throws Exception {
		loggedInUser();
		ApplyActivity apply = chooseBadge(R.id.apply_skill_checkbox);
		ApplySkillActivity form = startForResult(apply, ApplySkillActivity.class);
		person(form, "apply_skill");
		click(form, R.id.apply_skill_high_checkbox);
		type(form, R.id.apply_skill_skill_edit, "水电维修");
		click(form, R.id.apply_skill_next_btn);
		ApplySkillPicActivity pictures = startForResult(form, ApplySkillPicActivity.class);
		// Ticking the high-level box sends skill_level 2 on to the picture screen.
		assertEquals(2, pictures.getIntent().getIntExtra("skill_level", 0));
		click(pictures, R.id.apply_skill_pic_work_image);
		pickFromGallery(pictures);
		photo(pictures, R.id.apply_skill_pic_idcard_image);
		photo(pictures, R.id.apply_skill_pic_idcard2_image);
		click(pictures, R.id.apply_skill_pic_btn);
		assertEquals("请上传技能证书", toast());
		photo(pictures, R.id.apply_skill_pic_cert_image);
		// a saved picture that is gone by the time of sending stops the application
		assertTrue(new File(pictures.getFilesDir(), "work.jpg").delete());
		click(pictures, R.id.apply_skill_pic_btn);
		assertEquals("图片已不存在，请重新选择", toast());
		assertFalse(pictures.isFinishing());
		photo(pictures, R.id.apply_skill_pic_work_image);
		click(pictures, R.id.apply_skill_pic_btn);
		waitFor(pictures::isFinishing);
		assertEquals("申请已提交", toast());
		assertTrue(canTakeOrders());
	}

	@Test
	public void companyBadgeIsAppliedForWithItsLicence() throws Exception {
		loggedInUser();
		ApplyActivity apply = chooseBadge(R.id.apply_company_checkbox);
		ApplyCompanyActivity form = startForResult(apply, ApplyCompanyActivity.class);
		type(form, R.id.apply_company_name_edit, "快帮服务公司");
		type(form, R.id.apply_company_skill_num_edit, "12");
		type(form, R.id.apply_company_service_range_edit, "家政");
		type(form, R.id.apply_company_custom_edit, "赵六");
		type(form, R.id.apply_company_custom_tel_edit, "13600000000");
		type(form, R.id.apply_company_addr_edit, "朝阳区");
		click(form, R.id.apply_company_btn);
		assertEquals("请上传营业执照", toast());
		click(form, R.id.apply_company_license_image);
		pickFromGallery(form);
		// The licence image stays visible after the gallery pick.
		assertEquals(View.VISIBLE, form.findViewById(R.id.apply_company_license_image).getVisibility());
		click(form, R.id.apply_company_btn);
		waitFor(form::isFinishing);
		assertEquals("申请已提交", toast());
		assertTrue(canTakeOrders());
	}
}
