/*
 * Drives the city picker from three places (the home header, the trip form, and the trip form's
 * nested search screen) and checks what each caller shows afterwards and what is stored under
 * "city" in the "accountImf" preferences. The static helpers pick and pickHotCity are also used by
 * other tests. pickHotCity opens CityActivity for a result from the caller, taps a row in its hot
 * list and hands the result back. The caller must therefore already have clicked the entry that
 * starts the picker.
 */
package com.renlelio.home;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import com.renlelio.AppTest;
import com.renlelio.MainActivity;
import com.renlelio.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CityTest extends AppTest {

	/**
	 * Taps the first row whose toString starts with item, so a bare name such as 杭州 matches a row
	 * reading 杭州,浙江. The row position is passed as both position and id. If no row matches, it
	 * throws an AssertionError naming the item.
	 */
	public static void pick(ListView list, String item) {
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().startsWith(item)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(item + " not listed");
	}

	/** Opens the city picker from the given screen and picks a hot city there. */
	public static void pickHotCity(android.app.Activity from, String city) {
		CityActivity picker = startForResult(from, CityActivity.class);
		pick((ListView) picker.findViewById(R.id.city_hot_listview), city);
		// The caller's views are only checked after this hands the picker's result back to it.
		returnResult(from, picker);
	}

	@Test
	public void homeCityComesFromTheHotCitiesAndIsKept() {
		MainActivity main = start(MainActivity.class);
		waitFor(() -> text(main, R.id.header_city_text).equals("北京"));
		click(main, R.id.header_city_layout);
		pickHotCity(main, "上海");
		assertEquals("上海", text(main, R.id.header_city_text));
		// Picking from the home header must persist the choice under "city". The trip test below
		// checks the opposite for its own picker.
		assertEquals("上海", main.getSharedPreferences("accountImf", 0).getString("city", ""));

		// the choice is kept: a new start shows it, and it heads the recent cities
		MainActivity again = start(MainActivity.class);
		waitFor(() -> text(again, R.id.header_city_text).equals("上海"));
		click(again, R.id.header_city_layout);
		CityActivity picker = startForResult(again, CityActivity.class);
		assertEquals("上海", text(picker, R.id.city_latelycity1_text));
		// The located-city row is checked apart from the recent row: it still shows 北京 while 上海
		// heads the recent cities.
		waitFor(() -> text(picker, R.id.city_location_text).equals("北京"));
	}

	@Test
	public void withoutALocationFixTheLocatedRowPicksNothing() {
		// The location stub property is pointed at a file the test treats as absent, so no fix is
		// available. The finally block clears it so the setting does not reach later tests in the
		// same run.
		System.setProperty("amap.location.file", "stubs/no-such-fix.properties");
		try {
			MainActivity main = start(MainActivity.class);
			click(main, R.id.header_city_layout);
			CityActivity picker = startForResult(main, CityActivity.class);
			click(picker, R.id.city_location_text);
			// With no fix, tapping the located row must not close the picker, so no empty city is
			// returned.
			assertFalse(picker.isFinishing());
		} finally {
			System.clearProperty("amap.location.file");
		}
	}

	@Test
	public void tripCitiesComeFromTheSearch() throws Exception {
		loggedInUser();
		TripActivity trip = start(TripActivity.class);
		click(trip, R.id.trip_from_layout);
		CityActivity picker = startForResult(trip, CityActivity.class);
		click(picker, R.id.city_search_layout);
		CitySearchActivity search = startForResult(picker, CitySearchActivity.class);
		ListView results = (ListView) search.findViewById(R.id.city_search_listview);
		// a search with no result leaves no rows behind to tap
		type(search, R.id.city_search_edit, "江");
		// Searching 江 first fills the list, so the empty search that follows is seen to clear rows
		// that really existed.
		waitFor(() -> results.getChildCount() > 0);
		type(search, R.id.city_search_edit, "火星");
		waitFor(() -> results.getAdapter().getCount() == 0);
		// The tap is sent as a raw down/up pair at (10,10) because there is no row to call
		// performItemClick on. Idling the main looper runs any click handling before the child
		// count is read.
		results.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		results.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, results.getChildCount());
		type(search, R.id.city_search_edit, "杭");
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
		// Rows come back as "city,province" strings, and pick matches by prefix, so the bare city
		// name selects this row.
		assertEquals("杭州,浙江", results.getAdapter().getItem(0));
		pick(results, "杭州");
		// Results are returned innermost first: search to picker, then picker to trip.
		returnResult(picker, search);
		returnResult(trip, picker);
		assertEquals("杭州", text(trip, R.id.trip_from_text));
		// a trip's picker leaves the home city alone
		assertEquals("", trip.getSharedPreferences("accountImf", 0).getString("city", ""));
	}
}
