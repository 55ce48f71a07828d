/*
 * Tests the taker's view of their orders. listed scans both pages of the order screen's pager for
 * a given order id and state name, and open clicks that row and returns the detail screen it
 * starts. reloadUntil then waits for the detail to show that order's number. The first test takes
 * one order through a plain cancel, a second take and a cancel with a reason, and a finish with a
 * photo. It ends in a picture viewer that must survive being recreated. The second test fills both
 * pages with taken orders and checks their paging.
 */
package com.renlelio.order;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlelio.AppTest;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.entity.MyOrderEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyOrderTest extends AppTest {

	/** Waits until the container's lists show the taken order with the given state; returns its list and row. */
	static Object[] listed(Activity container, int orderId, String stateName) {
		// The lambda cannot assign local variables, so the match is passed out through this
		// two-slot array: the ListView and the row index.
		Object[] found = new Object[2];
		// Polled until a match appears, because the lists fill from the backend and a state change
		// reaches the list only after a reload.
		waitFor(() -> {
			ViewPager pager = (ViewPager) container.findViewById(R.id.order_viewpager);
			for (int p = 0; p < pager.getChildCount(); p++) {
				ListView list = ((PullToRefreshListView) pager.getChildAt(p).findViewById(R.id.order_item_listview)).getRefreshableView();
				// The pull-to-refresh list wraps its rows in a HeaderViewListAdapter, so the order
				// rows are read from the wrapped adapter.
				ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
				for (int i = 0; i < rows.getCount(); i++) {
					MyOrderEntity row = (MyOrderEntity) rows.getItem(i);
					if (row.getId() == orderId && row.getStateName().equals(stateName)) {
						found[0] = list;
						found[1] = i;
						return true;
					}
				}
			}
			return false;
		});
		return found;
	}

	/** Opens the taken order from the container's list once it shows the given state. */
	static <T extends Activity> T open(Activity container, int orderId, String stateName, Class<T> detail) {
		// The ListView's header takes position 0, so wrapped row i is clicked at position i + 1.
		Object[] found = listed(container, orderId, stateName);
		((ListView) found[0]).performItemClick(null, (Integer) found[1] + 1, 0);
		return next(container, detail);
	}

	/**
	 * The number is "RL" and the id padded to six digits, so id 42 shows as RL000042; once it
	 * matches, this order's detail has loaded.
	 */
	static void reloadUntil(Activity detail, int id) {
		waitFor(() -> text(detail, R.id.my_order_detail_number_text).equals(String.format("RL%06d", id)));
	}

	@Test
	public void takenOrderIsCancelledFinishedWithPhotosAndItsPicturesShown() throws Exception {
		int owner = registered(newPhone());
		int pay = published(owner, 2, "北京", "接单人视角");
		loggedInUser();
		String taker = String.valueOf(userId());
		applied(userId());
		// Received but not yet confirmed by the owner, the order is listed as 已接单.
		post("order/receive_order", "receive_user_id", taker, "type_id", "2", "id", String.valueOf(pay));

		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_my_tab);
		click(main, R.id.my_order_layout);
		MyOrderActivity mine = next(main, MyOrderActivity.class);
		MyOrderDetailActivity detail = open(mine, pay, "已接单", MyOrderDetailActivity.class);
		reloadUntil(detail, pay);
		assertEquals("接单人视角", text(detail, R.id.my_order_detail_des_text));
		assertEquals("30.00元", text(detail, R.id.my_order_detail_pay_text));
		assertEquals("王五", text(detail, R.id.my_order_detail_man_text));
		waitFor(() -> text(detail, R.id.my_order_detail_progress_a_text).equals("发\n布\n订\n单"));
		// At this state the detail offers no finish button.
		assertEquals(android.view.View.GONE, detail.findViewById(R.id.my_order_detail_finish_btn).getVisibility());

		// at step 2 the taker cancels outright and the order opens again
		click(detail, R.id.my_order_detail_cancel_btn);
		waitFor(detail::isFinishing);
		assertEquals("订单已取消", toast());
		// After the plain cancel the order appears again in the public Beijing list that pay_list
		// returns for user 0.
		assertTrue(post("pay/pay_list", "user_id", "0", "page", "0", "city", "北京").contains("\"id\":\"" + pay + "\""));

		// taken again and the owner confirms the taker: now a cancel needs a reason
		post("order/receive_order", "receive_user_id", taker, "type_id", "2", "id", String.valueOf(pay));
		post("order/confirm_order", "user_id", String.valueOf(owner), "type_id", "2", "id", String.valueOf(pay));
		// A fresh order screen is started, because the first detail finished and the first list
		// still shows the old state.
		MyOrderActivity again = start(MyOrderActivity.class);
		MyOrderDetailActivity working = open(again, pay, "办理中", MyOrderDetailActivity.class);
		reloadUntil(working, pay);
		click(working, R.id.my_order_detail_cancel_btn);
		// Once the owner has confirmed the taker, cancel opens a reason form for a result instead
		// of cancelling at once.
		OrderCancelActivity cancel = startForResult(working, OrderCancelActivity.class);
		click(cancel, R.id.order_cancel_btn);
		// Submitting with no reason box ticked is refused.
		assertEquals("请选择取消订单原因", toast());
		click(cancel, R.id.order_cancel_d_checkbox);
		type(cancel, R.id.order_cancel_edit, "路太远");
		click(cancel, R.id.order_cancel_btn);
		waitFor(cancel::isFinishing);
		assertEquals("已提交取消申请，等待发布人同意", toast());
		// Handing the form's result back makes the detail finish too.
		returnResult(working, cancel);
		assertTrue(working.isFinishing());
		String owned = post("pay/my_pay_detail", "user_id", String.valueOf(owner), "id", String.valueOf(pay));
		// The owner's detail shows step 4, which this list calls 申请取消.
		assertTrue(owned, owned.contains("\"step_id\":4"));

		// the list reloads by itself, and the taker still finishes the order, with a photo of the work
		MyOrderDetailActivity finishing = open(again, pay, "申请取消", MyOrderDetailActivity.class);
		reloadUntil(finishing, pay);
		click(finishing, R.id.my_order_detail_finish_btn);
		// The finish button opens a dialog asynchronously; the test waits for one that holds the
		// upload button before clicking it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_order_confirm_upload_pic_yes_btn) != null);
		android.app.Dialog upload = ShadowDialog.getLatestDialog();
		upload.findViewById(R.id.dialog_order_confirm_upload_pic_yes_btn).performClick();
		// useCamera gives the finishing screen a photo to upload before the dialog's confirm is
		// pressed.
		useCamera(finishing);
		upload.findViewById(R.id.dialog_order_confirm_upload_pic_confirm_btn).performClick();
		waitFor(finishing::isFinishing);
		assertEquals("确认成功", toast());

		MyOrderDetailActivity done = open(again, pay, "完成任务", MyOrderDetailActivity.class);
		reloadUntil(done, pay);
		waitFor(() -> done.findViewById(R.id.my_order_detail_pic_new_text).getVisibility() == android.view.View.VISIBLE);
		click(done, R.id.my_order_detail_pic_new_text);
		// The picture screen is built from the intent the detail fired, through a controller, so
		// that it can be recreated below.
		ActivityController<OrderDetailPicActivity> pictures = Robolectric.buildActivity(OrderDetailPicActivity.class, nextIntent(done)).setup();
		// One picture was uploaded, so the title reads 1/1.
		assertEquals("1/1", text(pictures.get(), R.id.header_title_text));
		// rebuilt by the system, as after the process was ended in the background, the page still shows the picture
		pictures.recreate();
		// After recreate the page must load the image again; a drawable made from loading_fail
		// would mean it lost its data.
		waitFor(() -> {
			ImageView picture = (ImageView) pictures.get().findViewById(R.id.imageview_fragment);
			return picture != null && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.loading_fail;
		});
		// the owner sent no pictures of their own
		assertEquals(android.view.View.GONE, done.findViewById(R.id.my_order_detail_pic_text).getVisibility());
	}

	@Test
	public void takenOrdersComePageByPage() throws Exception {
		int owner = registered(newPhone());
		loggedInUser();
		applied(userId());
		// Eleven orders of each of the two types are published and received by this user, filling
		// both pages.
		for (int i = 0; i < 11; i++) {
			for (int type = 1; type <= 2; type++) {
				post("order/receive_order", "receive_user_id", String.valueOf(userId()), "type_id", String.valueOf(type),
						"id", String.valueOf(published(owner, type, "北京", "接的单" + i)));
			}
		}
		PullToRefreshListView[] lists = pageLists(start(MyOrderActivity.class));
		pagesAddUp(lists[0]);
		pagesAddUp(lists[1]);
	}
}
