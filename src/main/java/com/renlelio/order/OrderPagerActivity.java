/*
 * Base for the two order pagers. It requests a network location, and only in the location callback
 * does it build the two pages and attach them to the ViewPager. Subclasses supply the title, the
 * page fragments for the given location and the page to open first. The tabs and the pager are
 * kept in step both ways: a tab click moves the pager, and a page change marks the tab.
 */
package com.renlelio.order;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.renlelio.R;
import com.renlelio.pub.extendsclass.MyActivity;

/**
 * 类描述: 办款、服务两页订单列表的容器；定位后再建立两页
 */
public abstract class OrderPagerActivity extends MyActivity implements AMapLocationListener {
	private ViewPager pager;
	private TextView moneyTab;
	private TextView serviceTab;
	private LocationManagerProxy mLocationManagerProxy;

	protected abstract String getTitleName();

	// 定位结果（可能为null）到手后建立的两页：办款、服务
	protected abstract Fragment[] createFragments(AMapLocation location, String longitude, String latitude);

	protected int getFirstPage() {
		return 0;
	}

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_order);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle(getTitleName());
		pager = (ViewPager) findViewById(R.id.order_viewpager);
		moneyTab = (TextView) findViewById(R.id.order_money_tab_text);
		serviceTab = (TextView) findViewById(R.id.order_service_tab_text);
	}

	@Override
	public void initData() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// The location comes from the network provider; GPS is switched off right after the
		// request.
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
		mLocationManagerProxy.setGpsEnable(false);
	}

	@Override
	public void setSpecialListener() {
		moneyTab.setOnClickListener(this);
		serviceTab.setOnClickListener(this);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_money_tab_text:
			pager.setCurrentItem(0);
			break;
		case R.id.order_service_tab_text:
			pager.setCurrentItem(1);
			break;
		}
		super.onClick(v);
	}

	private void selectTab(int position) {
		moneyTab.setSelected(position == 0);
		serviceTab.setSelected(position == 1);
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		String longitude = null;
		String latitude = null;
		// A failed or missing fix is normalised to null for both the location and the coordinates,
		// so subclasses see one no-location case.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			longitude = String.valueOf(amapLocation.getLongitude());
			latitude = String.valueOf(amapLocation.getLatitude());
		} else {
			amapLocation = null;
		}
		// Every location callback builds new fragments and a new adapter, replacing any pages
		// already shown.
		final Fragment[] fragments = createFragments(amapLocation, longitude, latitude);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		pager.setCurrentItem(getFirstPage());
		// Tabs are also marked directly, since setting the item the pager already shows, such as
		// page 0 on a new adapter, does not fire onPageSelected.
		selectTab(getFirstPage());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops updates and releases the proxy; the null check covers a destroy before initData
		// ran.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destroy();
		}
	}

	/**
	 * Platform location callbacks required by the listener interface; only the AMapLocation
	 * callback is used.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
