/*
 * Sets up the recommendation screen on top of OrderPagerActivity: it names the page "推荐", supplies
 * two fragments built from the same longitude and latitude, and shows a loading dialog before the
 * parent's data setup runs.
 */
package com.renlelio.order;

import android.support.v4.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.extendsclass.FilletDialog;

/**
 * 类描述: 推荐的办款和服务
 */
public class OrderRecommendActivity extends OrderPagerActivity {
	public static FilletDialog dialog;

	@Override
	public void initData() {
		// The dialog is shown before super.initData(), so it is already visible while the parent
		// loads; each call replaces the dialog held in the static field.
		dialog = Mdialog.createFilletDialog(this);
		dialog.show();
		super.initData();
	}

	@Override
	protected String getTitleName() {
		return "推荐";
	}

	@Override
	protected Fragment[] createFragments(AMapLocation location, String longitude, String latitude) {
		return new Fragment[] { OrderMoneyRecommendFragment.newInstance(longitude, latitude),
				OrderServiceRecommendFragment.newInstance(longitude, latitude) };
	}
}
