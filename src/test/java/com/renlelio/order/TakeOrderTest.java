/*
 * Tests how open orders are grabbed from the grab screen and from the recommend screen. rowOf
 * waits until an order appears on either page of a screen's pager and returns its index in the
 * wrapped adapter. grab builds that row's view, presses its button and confirms the risk dialog.
 * The first test checks the city filter, the refusal for users without an accepted application,
 * and where a successful grab leads. The second checks paging in a city of its own, and a pull
 * answered after the screen is gone. It then takes every order it published.
 */
package com.renlelio.order;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlelio.AppTest;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.entity.OrderEntity;
import com.renlelio.home.CityTest;
import com.renlelio.my.ApplyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TakeOrderTest extends AppTest {

	/** The row of the given order on one of the container's two pages, once the lists have loaded. */
	static int rowOf(Activity container, int orderId, ListAdapter[] found) {
		ViewPager pager = (ViewPager) container.findViewById(R.id.order_viewpager);
		// The adapter holding the order is found by polling, because the pages fill from the
		// backend after the screen starts.
		waitFor(() -> {
			for (int page = 0; page < pager.getChildCount(); page++) {
				PullToRefreshListView list = (PullToRefreshListView) pager.getChildAt(page).findViewById(R.id.order_item_listview);
				ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
				for (int i = 0; i < rows.getCount(); i++) {
					if (((OrderEntity) rows.getItem(i)).getId() == orderId) {
						found[0] = rows;
						return true;
					}
				}
			}
			return false;
		});
		// The loop has no bound: it depends on the adapter stored above holding the order, which
		// the wait has already shown.
		for (int i = 0;; i++) {
			if (((OrderEntity) found[0].getItem(i)).getId() == orderId) {
				return i;
			}
		}
	}

	/** Presses the order's grab button and confirms the risk notice. */
	static void grab(Activity container, int orderId) {
		ListAdapter[] rows = new ListAdapter[1];
		int row = rowOf(container, orderId, rows);
		// Earlier toasts are cleared so that the grab's own toast is the one the next check finds.
		ShadowToast.reset();
		// A fresh view is made from the adapter so that the row's button and its listener can be
		// clicked without the row being on screen.
		rows[0].getView(row, null, new FrameLayout(container)).findViewById(R.id.item_order_btn).performClick();
		// The grab goes on only after the risk notice that the button opens is confirmed.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_order_risk_confirm_btn).performClick();
	}

	@Test
	public void openOrdersAreTakenFromTheGrabAndRecommendLists() throws Exception {
		int owner = registered(newPhone());
		int pay = published(owner, 2, "成都", "成都的办款");
		int service = published(owner, 1, "成都", "成都的服务");
		int elsewhere = published(owner, 2, "西安", "西安的办款");
		loggedInUser();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.header_city_layout);
		// With 成都 picked, the grab list must hold the 成都 orders and leave out the one in 西安.
		CityTest.pickHotCity(main, "成都");

		click(main, R.id.main_order_tab);
		OrderActivity grab = next(main, OrderActivity.class);
		ListAdapter[] rows = new ListAdapter[1];
		int at = rowOf(grab, pay, rows);
		OrderEntity row = (OrderEntity) rows[0].getItem(at);
		assertEquals("成都的办款", row.getDes());
		assertEquals("0.0", row.getDistance());
		// The address text in a freshly built row gets a width greater than zero.
		assertTrue(widthInRow(rows[0].getView(at, null, new FrameLayout(grab)), R.id.item_order_addr_text) > 0);
		for (int i = 0; i < rows[0].getCount(); i++) {
			assertTrue(((OrderEntity) rows[0].getItem(i)).getId() != elsewhere);
		}

		// with no accepted application the taker is sent to apply first
		grab(grab, pay);
		waitForToast("请先申请成为接单人");
		// Refused for having no accepted application, the grab sends the user to ApplyActivity.
		assertEquals(ApplyActivity.class.getName(), nextIntent(grab).getComponent().getClassName());
		applied(userId());
		grab(grab, pay);
		waitForToast("抢单成功");
		// A successful grab starts the next screen with the order's type, here 2.
		assertEquals(2, nextIntent(grab).getIntExtra("type_id", 0));

		click(main, R.id.home_recommend_layout);
		OrderRecommendActivity recommend = next(main, OrderRecommendActivity.class);
		grab(recommend, service);
		waitForToast("抢单成功");
		MyOrderActivity taken = next(recommend, MyOrderActivity.class);
		// The service grab carries type 1, and the orders screen is opened with it.
		assertEquals(1, taken.getIntent().getIntExtra("type_id", 0));
		// the taken service opens on the service page, listed as a service
		Object[] found = MyOrderTest.listed(taken, service, "已接单");
		// Page 1 of the pager is the service page, which the screen turns to for type 1.
		waitFor(() -> ((ViewPager) taken.findViewById(R.id.order_viewpager)).getCurrentItem() == 1);
		ListAdapter takenRows = ((android.widget.HeaderViewListAdapter) ((android.widget.ListView) found[0]).getAdapter()).getWrappedAdapter();
		assertEquals(1, ((com.renlelio.entity.MyOrderEntity) takenRows.getItem((Integer) found[1])).getType_id());
		// a taken order leaves the open lists
		assertTrue(post("recommend/re_pay_list", "user_id", "0", "page", "0").indexOf("\"id\":\"" + pay + "\"") < 0);
	}

	@Test
	public void grabAndRecommendListsComePageByPage() throws Exception {
		int owner = registered(newPhone());
		List<String[]> open = new ArrayList<>();
		for (int i = 0; i < 11; i++) {
			for (int type = 1; type <= 2; type++) {
				// Type and id are kept so that every order can be received at the end.
				open.add(new String[] { String.valueOf(type), String.valueOf(published(owner, type, "页城", "单" + i)) });
			}
		}
		loggedInUser();
		// The city is written to the preferences before the screen is built, so its lists ask for
		// 页城 and see only these 22 orders.
		RuntimeEnvironment.getApplication().getSharedPreferences("accountImf", 0).edit().putString("city", "页城").commit();
		ActivityController<OrderActivity> grab = Robolectric.buildActivity(OrderActivity.class).setup();
		PullToRefreshListView[] lists = pageLists(grab.get());
		pagesAddUp(lists[0]);
		pagesAddUp(lists[1]);
		// the answer to a pull comes after the screen is gone
		pull(lists[0], PullToRefreshBase.Mode.PULL_FROM_END);
		// The screen is destroyed while the pull is still waiting for its answer; the 没有更多内容 toast
		// must still arrive without the gone screen breaking it.
		grab.pause().stop().destroy();
		waitForToast("没有更多内容");

		lists = pageLists(start(OrderRecommendActivity.class));
		pagesAddUp(lists[0]);
		pagesAddUp(lists[1]);

		// taken, they leave the open lists of the other tests
		applied(userId());
		// Receiving all 22 orders takes them out of the open lists, so other tests do not see
		// them.
		for (String[] order : open) {
			post("order/receive_order", "receive_user_id", String.valueOf(userId()), "type_id", order[0], "id", order[1]);
		}
	}
}
