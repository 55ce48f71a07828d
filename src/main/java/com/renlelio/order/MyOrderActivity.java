/*
 * Location-driven pager of orders the user has taken, with the money page first and the service
 * page second. A type_id extra of 1 opens on the service page; a missing one defaults to 2 and
 * opens on the money page.
 */
package com.renlelio.order;

import android.support.v4.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.extendsclass.FilletDialog;

/**
 * 类描述: 我接的订单，type_id为1时先显示服务
 */
public class MyOrderActivity extends OrderPagerActivity {
	public static FilletDialog dialog;

	@Override
	public void initData() {
		dialog = Mdialog.createFilletDialog(this);
		dialog.show();
		super.initData();
	}

	@Override
	protected String getTitleName() {
		return "我的接单";
	}

	@Override
	protected int getFirstPage() {
		return getIntent().getIntExtra("type_id", 2) == 1 ? 1 : 0;
	}

	@Override
	protected Fragment[] createFragments(AMapLocation location, String longitude, String latitude) {
		return new Fragment[] { MyOrderMoneyFragment.newInstance(longitude, latitude),
				MyOrderServiceFragment.newInstance(longitude, latitude) };
	}
}
