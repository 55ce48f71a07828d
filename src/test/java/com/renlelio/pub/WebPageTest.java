/*
 * Checks that four places open the shared web screen with the right address: the first home
 * banner, the instructions item on the My tab, and the agreement links on the service and money
 * personal-info screens. opensPage reads the address the web view last loaded, then fetches that
 * address itself and expects the page to carry the given heading.
 */
package com.renlelio.pub;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.renlelio.AppTest;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.home.MoneyPersoninforActivity;
import com.renlelio.home.ServiceActivity;
import com.renlelio.pub.extendsclass.BaseWebActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageTest extends AppTest {

	/** The page that from opened: the web screen loads its url, and the backend answers it with the page. */
	static void opensPage(Activity from, String url, String heading) throws Exception {
		BaseWebActivity web = next(from, BaseWebActivity.class);
		// The shadow records the address the web view was asked to load; the page is not rendered.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.baseweb_webview)).getLastLoadedUrl());
		// The same address is read over the network, and its HTML must contain the heading in an
		// h1.
		try (InputStream in = new URL(url).openStream()) {
			String html = new String(in.readAllBytes(), "UTF-8");
			assertTrue(html, html.contains("<h1>" + heading + "</h1>"));
		}
	}

	@Test
	public void instructionsAgreementsAndBannerPagesOpen() throws Exception {
		loggedInUser();
		MainActivity main = start(MainActivity.class);
		ViewGroup banners = (ViewGroup) main.findViewById(R.id.home_viewflow);
		// The banners come from the backend, so the test waits until at least one has been added.
		waitFor(() -> banners.getChildCount() > 0);
		banners.getChildAt(0).performClick();
		opensPage(main, "https://api.cityapp.example/home/banner_content/1", "新用户注册");

		click(main, R.id.main_my_tab);
		click(main, R.id.my_instructions_layout);
		opensPage(main, "https://api.service.example/my/user_sm", "使用说明");

		ServiceActivity service = start(ServiceActivity.class);
		click(service, R.id.service_agreement_text);
		opensPage(service, "https://api.serviceapp.example/my/service_agreement", "服务协议");

		MoneyPersoninforActivity person = start(MoneyPersoninforActivity.class);
		click(person, R.id.money_agreement_text);
		opensPage(person, "https://api.service.example/my/money_agreement", "资金托管协议");
	}
}
