/*
 * Shows an order's pictures in a swipeable pager, taking the picture list from the "picList"
 * intent extra. The title shows the current page as "n/total": it is set to "1/total" at start,
 * and the page-change listener keeps it up to date.
 */
package com.renlelio.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.renlelio.R;
import com.renlelio.pub.extendsclass.ImageFragment;
import com.renlelio.pub.extendsclass.MyActivity;

import java.util.List;

public class OrderDetailPicActivity extends MyActivity{

	private ViewPager mPager;
	private List<String> mPicsList;


	@Override
	public void onCreate() {
		setContentView(R.layout.activity_order_detail_pic);
	}

	@Override
	public void initModule() {
		setBackButton();
		mPager=(ViewPager) findViewById(R.id.order_detail_pic_viewpager);
		// The extra must be present, because its size is read right away for the title.
		mPicsList=getIntent().getStringArrayListExtra("picList");
		setMyTitle("1/"+String.valueOf(mPicsList.size()));
		MyViewPagerAdapter myViewPagerAdapter=new MyViewPagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(myViewPagerAdapter);
	}
	
	/**
	 * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so each
	 * picture gets one ImageFragment built from its string.
	 */
	class MyViewPagerAdapter extends FragmentPagerAdapter{
		
		public MyViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return  new ImageFragment(mPicsList.get(position));
		}

		@Override
		public int getCount() {
			return mPicsList.size();
		}
		
	}

	@Override
	public void initData() {
	}

	@Override
	public void setSpecialListener() {
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Positions start at 0, so one is added for display: the third page shows
				// "3/total".
				setMyTitle(String.valueOf(position+1)+"/"+String.valueOf(mPicsList.size()));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}





}
