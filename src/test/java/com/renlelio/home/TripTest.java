/*
 * Covers publishing a trip, listing it under the owner's trips, and deleting trips from that list.
 * The first test walks the form's checks in their order (departure city, then departure time) and
 * fills the cities with CityTest.pickHotCity. The second seeds eleven trips straight through post
 * and checks paging with pagesAddUp. It then deletes two rows back to back to check that each
 * deletion removes its own row.
 */
package com.renlelio.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlelio.AppTest;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.entity.MyTripEntity;
import com.renlelio.my.MyTripActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TripTest extends AppTest {

	@Test
	public void tripIsPublishedListedAndDeleted() throws Exception {
		loggedInUser();
		MainActivity main = start(MainActivity.class);
		click(main, R.id.home_trip_layout);
		TripActivity trip = next(main, TripActivity.class);
		click(trip, R.id.trip_release_btn);
		assertEquals("请选择出发城市", toast());
		click(trip, R.id.trip_from_layout);
		CityTest.pickHotCity(trip, "北京");
		click(trip, R.id.trip_to_layout);
		CityTest.pickHotCity(trip, "上海");
		// The add-waypoint image opens the same picker, and its result fills the first waypoint
		// text.
		click(trip, R.id.trip_way_add_image);
		CityTest.pickHotCity(trip, "南京");
		assertEquals("南京", text(trip, R.id.trip_way_a_text));
		click(trip, R.id.trip_release_btn);
		assertEquals("请选择出发时间", toast());
		// Both dates are picked before releasing. The departure one is the 2030-06-15 read back
		// from the record below.
		pickDate(trip, R.id.trip_time_from_layout);
		pickDate(trip, R.id.trip_time_to_layout);
		click(trip, R.id.trip_release_btn);
		waitFor(trip::isFinishing);
		assertEquals("行程发布成功", toast());

		MyTripActivity mine = next(trip, MyTripActivity.class);
		waitFor(() -> rows(mine, R.id.my_throw_listview).getCount() == 1);
		ListAdapter rows = rows(mine, R.id.my_throw_listview);
		MyTripEntity row = (MyTripEntity) rows.getItem(0);
		assertEquals("北京", row.getFrom());
		assertEquals("上海", row.getTo());
		assertEquals("南京", row.getWayA());
		assertEquals("2030-06-15", row.getFrom_time());

		// The row view is built with a throwaway FrameLayout parent, and its delete image is
		// clicked directly rather than through the list.
		View item = rows.getView(0, null, new FrameLayout(mine));
		assertTrue(widthInRow(item, R.id.item_my_trip_to_time_text) > 0);
		item.findViewById(R.id.item_my_trip_delete_image).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("行程已删除");
		// The count is read from the same adapter object, so that adapter must drop the row in
		// place once the delete is done.
		assertEquals(0, rows.getCount());
	}

	@Test
	public void tripsComePageByPageAndTwoQuickDeletesRemoveTheirOwnRows() throws Exception {
		loggedInUser();
		// Eleven trips are posted with fixed from_time and to_time values and an empty way_id,
		// bypassing the form.
		for (int i = 0; i < 11; i++) {
			post("trip/add_trip", "user_id", String.valueOf(userId()), "from_id", "北京", "to_id", "站" + i,
					"from_time", "1900000000", "to_time", "1900003600", "way_id", "");
		}
		MyTripActivity mine = start(MyTripActivity.class);
		pagesAddUp((PullToRefreshListView) mine.findViewById(R.id.my_throw_listview));

		// both confirmed before either answer comes back
		ListAdapter rows = rows(mine, R.id.my_throw_listview);
		// ids snapshots the row ids before deleting; removing the first two entries gives the
		// expected order of what is left.
		List<Object> left = ids(rows);
		for (int row = 0; row < 2; row++) {
			// Rows 0 and 1 are both taken before any removal lands, so the second tap hits the
			// original second row and not the row that would shift into position 0.
			rows.getView(row, null, new FrameLayout(mine)).findViewById(R.id.item_my_trip_delete_image).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		left.remove(0);
		left.remove(0);
		// Eleven rows minus the two deleted leaves 9.
		waitFor(() -> rows.getCount() == 9);
		assertEquals(left, ids(rows));
	}
}
