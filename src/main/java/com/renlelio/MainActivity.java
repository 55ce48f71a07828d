/*
 * Runs the main screen: the home and my tabs swap a fragment into one content area, while the
 * order tab opens its own activity. The my page needs a logged-in user; otherwise login is started
 * for a result, and the page opens only after a RESULT_OK return. A new intent to this activity
 * always resets it to home.
 */
package com.renlelio;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renlelio.home.HomeFragment;
import com.renlelio.loginAndRegister.Login2Activity;
import com.renlelio.my.MyFragment;
import com.renlelio.order.OrderActivity;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

/**
 * 类描述: 主界面：首页、抢单、我的三个标签
 */
public class MainActivity extends MyActivity {
	/**
	 * Only these two tabs show a selected state; the order tab never does.
	 */
	private TextView homeTab;
	private TextView myTab;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void initModule() {
		homeTab = (TextView) findViewById(R.id.main_home_tab);
		myTab = (TextView) findViewById(R.id.main_my_tab);
	}

	@Override
	public void initData() {
		showFragment(new HomeFragment(), homeTab);
	}

	@Override
	public void setSpecialListener() {
		homeTab.setOnClickListener(this);
		myTab.setOnClickListener(this);
		findViewById(R.id.main_order_tab).setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 登录、退出登录、分享后回到首页
		showFragment(new HomeFragment(), homeTab);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_home_tab:
			showFragment(new HomeFragment(), homeTab);
			break;
		case R.id.main_order_tab:
			startActivity(new Intent(this, OrderActivity.class));
			break;
		case R.id.main_my_tab:
			if (Utils.isLogin(this)) {
				showFragment(new MyFragment(), myTab);
			} else {
				startActivityForResult(new Intent(this, Login2Activity.class), Mconfig.LOGIN_MAINACTIVITY);
			}
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Mconfig.LOGIN_MAINACTIVITY && resultCode == RESULT_OK) {
			showFragment(new MyFragment(), myTab);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Selects the given tab, clears the other and replaces the content fragment. The state-loss
	 * commit avoids the exception a plain commit throws once state is saved, which can happen when
	 * this runs from onActivityResult or onNewIntent.
	 */
	private void showFragment(Fragment fragment, TextView tab) {
		homeTab.setSelected(tab == homeTab);
		myTab.setSelected(tab == myTab);
		getFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commitAllowingStateLoss();
	}
}
