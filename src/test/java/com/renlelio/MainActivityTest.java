package com.renlelio;

import android.view.ViewGroup;

import com.renlelio.loginAndRegister.Login2Activity;
import com.renlelio.my.MyFragment;
import com.renlelio.order.OrderActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

	@Test
	public void startShowsHomeAndTheTabsSwitch() throws Exception {
		MainActivity main = start(MainActivity.class);
		ViewGroup banners = (ViewGroup) main.findViewById(R.id.home_viewflow);
		waitFor(() -> banners.getChildCount() > 0 && text(main, R.id.header_city_text).equals("北京"));
		assertEquals("人人回款", text(main, R.id.header_title_text));

		click(main, R.id.main_order_tab);
		assertEquals(OrderActivity.class.getName(), nextIntent(main).getComponent().getClassName());

		click(main, R.id.main_my_tab);
		assertEquals(Login2Activity.class.getName(),
				shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		loggedInUser();
		click(main, R.id.main_my_tab);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.main_content) instanceof MyFragment);
		assertEquals("我的", text(main, R.id.header_title_text));
		click(main, R.id.main_home_tab);
		assertEquals("人人回款", text(main, R.id.header_title_text));
	}
}
