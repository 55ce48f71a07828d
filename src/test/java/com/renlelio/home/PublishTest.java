/*
 * Publishes a pay task and a service through their forms as a logged-in user. Each then checks the
 * owner's list, the rendered row, and the backend detail record fetched with post. Each form is
 * rejected once to check a validation toast before it is completed. The pay task needs a second
 * contact screen opened for a result, while the service form carries its own contact fields and
 * agreement box. A third test points the location stub at a missing file and checks that the
 * address picker never opens and the header city stays unset.
 */
package com.renlelio.home;

import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.renlelio.AppTest;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.entity.MyMoneyEntity;
import com.renlelio.entity.MyServiceEntity;
import com.renlelio.my.MyMoneyActivity;
import com.renlelio.my.MyServiceActivity;
import com.renlelio.pub.multiPhoto.utils.Bimp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PublishTest extends AppTest {

	@Test
	public void payTaskIsPublishedWithAPhotoAndListedForItsOwner() throws Exception {
		loggedInUser();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.home_money_textbtn);
		MoneyActivity money = next(main, MoneyActivity.class);
		type(money, R.id.money_title_edit, "代办营业执照");
		type(money, R.id.money_need_edit, "去工商局递交材料");
		type(money, R.id.money_pay_edit, "88.5");
		pickDate(money, R.id.money_time_layout);
		// The same pickDate helper gives the from_time checked on the trip record in the trip
		// test.
		assertEquals("2030-06-15", text(money, R.id.money_time_text));
		pickAddress(money, R.id.money_addr_layout, "北京市东城区东长安街1号201室");
		click(money, R.id.money_next_btn);
		// The first submit is made without a picture, so the picture check fires before anything
		// is sent.
		assertEquals("请上传图片", toast());
		takePhoto(money, R.id.money_pic_grid);
		// Bimp.tempSelectBitmap is a static list; exactly one entry shows the photo reached the
		// shared selection.
		assertEquals(1, Bimp.tempSelectBitmap.size());

		click(money, R.id.money_next_btn);
		MoneyPersoninforActivity person = startForResult(money, MoneyPersoninforActivity.class);
		type(person, R.id.money_personinfor_name_edit, "张三");
		type(person, R.id.money_personinfor_tel_edit, "13800000000");
		type(person, R.id.money_personinfor_idcard_edit, "110101199001011234");
		click(person, R.id.money_personinfor_btn);
		// Submitting before ticking the agreement box only shows a toast; the click after ticking
		// it goes through.
		assertEquals("同意并接收办款条款", toast());
		click(person, R.id.money_personinfor_checkbox);
		click(person, R.id.money_personinfor_btn);
		waitFor(person::isFinishing);
		returnResult(money, person);
		// The success toast is read only after the contact screen's result has been handed back to
		// the money form.
		assertEquals("发布成功", toast());

		MyMoneyActivity mine = next(money, MyMoneyActivity.class);
		waitFor(() -> rows(mine, R.id.my_throw_listview).getCount() == 1);
		MyMoneyEntity row = (MyMoneyEntity) rows(mine, R.id.my_throw_listview).getItem(0);
		assertEquals("代办营业执照", row.getTitle());
		assertEquals("发布订单", row.getName());
		// A positive width shows the time column is laid out in a row view built against a fresh
		// FrameLayout parent.
		assertTrue(widthInRow(rows(mine, R.id.my_throw_listview).getView(0, null, new FrameLayout(mine)), R.id.item_my_money_time_text) > 0);
		String detail = post("pay/my_pay_detail", "user_id", String.valueOf(userId()), "id", String.valueOf(row.getId()));
		// The reward typed as 88.5 is stored with two decimals as 88.50, and img_f must open with
		// at least one image object.
		assertTrue(detail, detail.contains("\"reward\":\"88.50\"") && detail.contains("东长安街1号201室")
				&& detail.contains("\"img_f\":[{\"img\":"));

		// the contact is offered again next time
		MoneyPersoninforActivity again = start(MoneyPersoninforActivity.class);
		// Only the name is checked: it must appear in a fresh start of the contact screen with
		// nothing typed.
		waitFor(() -> text(again, R.id.money_personinfor_name_edit).equals("张三"));
	}

	@Test
	public void serviceIsPublishedWithAPhotoAndListedForItsOwner() throws Exception {
		loggedInUser();
		ServiceActivity service = start(ServiceActivity.class);
		type(service, R.id.service_problem_edit, "搬家需要两个人");
		click(service, R.id.service_type_layout);
		// Picks index 1 of the type dialog's list, passing the position as the id as well.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		pickDate(service, R.id.service_time_layout);
		pickAddress(service, R.id.service_addr_layout, "北京市朝阳区建国路8号");
		type(service, R.id.service_linkman_edit, "李四");
		type(service, R.id.service_tel_edit, "13900000000");
		type(service, R.id.service_pay_edit, "120");
		takePhoto(service, R.id.service_pic_grid);
		click(service, R.id.service_submit_btn);
		assertEquals("同意并接收办款条款", toast());
		click(service, R.id.service_agreement_checkbox);
		click(service, R.id.service_submit_btn);
		// Unlike the pay task, the service form publishes and finishes by itself, with no contact
		// screen in between.
		waitFor(service::isFinishing);
		assertEquals("发布成功", toast());

		MyServiceActivity mine = next(service, MyServiceActivity.class);
		waitFor(() -> rows(mine, R.id.my_throw_listview).getCount() == 1);
		ListAdapter rows = rows(mine, R.id.my_throw_listview);
		assertEquals("搬家需要两个人", ((MyServiceEntity) rows.getItem(0)).getTitle());
		assertTrue(widthInRow(rows.getView(0, null, new FrameLayout(mine)), R.id.item_my_service_time_text) > 0);
		String detail = post("service/my_service_detail", "user_id", String.valueOf(userId()),
				"id", String.valueOf(((MyServiceEntity) rows.getItem(0)).getId()));
		// The whole-number reward 120 comes back as 120.00.
		assertTrue(detail, detail.contains("建国路8号") && detail.contains("\"reward\":\"120.00\"")
				&& detail.contains("\"img_f\":[{\"img\":"));
	}

	@Test
	public void withoutALocationFixNoAddressIsOffered() {
		System.setProperty("amap.location.file", "stubs/no-such-fix.properties");
		try {
			MainActivity main = start(MainActivity.class);
			MoneyActivity money = start(MoneyActivity.class);
			click(money, R.id.money_addr_layout);
			// The test waits until the latest dialog stops showing, then requires that no screen
			// was started for a result, meaning the address picker never opened.
			waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
			assertNull(org.robolectric.Shadows.shadowOf(money).peekNextStartedActivityForResult());
			// The header keeps its placeholder 城市 because no fix ever set a city; main is started
			// first so its header can be read.
			assertEquals("城市", text(main, R.id.header_city_text));
		} finally {
			System.clearProperty("amap.location.file");
		}
	}
}
