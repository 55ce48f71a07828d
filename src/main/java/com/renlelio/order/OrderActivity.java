/*
 * Pager of orders open to be taken, built once a location result arrives, with money and service
 * pages that both receive a city name.
 */
package com.renlelio.order;

import android.support.v4.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.extendsclass.FilletDialog;

/**
 * 类描述: 抢单：附近可接的办款和服务
 */
public class OrderActivity extends OrderPagerActivity {
	public static FilletDialog dialog;

	@Override
	public void initData() {
		dialog = Mdialog.createFilletDialog(this);
		dialog.show();
		super.initData();
	}

	@Override
	protected String getTitleName() {
		return "抢单";
	}

	@Override
	protected Fragment[] createFragments(AMapLocation location, String longitude, String latitude) {
		// A saved city wins. Otherwise the located city is used with "市" removed, e.g. "杭州市" gives
		// "杭州", or null when there was no location.
		String city = getSharedPreferences("accountImf", MODE_PRIVATE).getString("city",
				location != null ? location.getCity().replace("市", "") : null);
		return new Fragment[] { OrderMoneyFragment.newInstance(city, longitude, latitude),
				OrderServiceFragment.newInstance(city, longitude, latitude) };
	}
}
