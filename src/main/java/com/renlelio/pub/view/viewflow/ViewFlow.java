/*
 * An AdapterView that holds only one child, the current page, which is built fresh from the
 * adapter on each selection and sized to fill the view. Horizontal flings and an optional
 * main-thread timer move the selection by one page. Positions are clamped to the adapter range, so
 * the view stops at either end instead of wrapping. Each change reports mCurrent modulo the side
 * buffer to a linked CircleFlowIndicator.
 */
package com.renlelio.pub.view.viewflow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 类描述: 横向翻页的轮播视图，一次显示适配器的一页，可定时自动翻到下一页
 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter mAdapter;
	private int mCurrent;
	/**
	 * Also the dot count returned by getViewsCount; it is kept at 1 or more, so the modulo in
	 * setSelection never divides by zero.
	 */
	private int mSideBuffer = 1;
	/**
	 * Delay between automatic page changes, in milliseconds.
	 */
	private long timeSpan = 3000;
	private CircleFlowIndicator mIndicator;
	private View mCurrentView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final GestureDetector gestureDetector;
	private final Runnable autoFlow = new Runnable() {
		@Override
		public void run() {
			setSelection(mCurrent + 1);
			// Reposts itself, so the timer runs until it is removed; at the last page it keeps
			// reselecting that page.
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					// A leftward fling (negative velocity) moves to the next page and a rightward
					// one to the previous page.
					setSelection(mCurrent + (velocityX < 0 ? 1 : -1));
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		setSelection(0);
	}

	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = Math.max(sideBuffer, 1);
	}

	// 真实的页数
	public int getViewsCount() {
		return mSideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		indicator.setViewFlow(this);
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		// Clearing first keeps a repeated start from queuing two runnables and doubling the pace.
		handler.removeCallbacks(autoFlow);
		handler.postDelayed(autoFlow, timeSpan);
	}

	public void stopAutoFlowTimer() {
		handler.removeCallbacks(autoFlow);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the self-posting runnable from running after the view is gone.
		stopAutoFlowTimer();
	}

	@Override
	public View getSelectedView() {
		return mCurrentView;
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Clamped to the adapter range: on a 5-page adapter, 7 becomes 4 and -1 becomes 0.
		mCurrent = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		removeAllViewsInLayout();
		// No convertView is passed, so the adapter builds a new page view every time.
		mCurrentView = mAdapter.getView(mCurrent, null, this);
		addViewInLayout(mCurrentView, 0, generateDefaultLayoutParams(), true);
		requestLayout();
		invalidate();
		if (mIndicator != null) {
			// With a side buffer of 3, page 4 lights dot 1.
			mIndicator.onSwitched(mCurrent % mSideBuffer);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		// Watches touches for flings but returns false, so child views still receive them.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return gestureDetector.onTouchEvent(ev) || super.onTouchEvent(ev);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mCurrentView != null) {
			// The child is forced to exactly this view's measured size.
			mCurrentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mCurrentView != null) {
			mCurrentView.layout(0, 0, right - left, bottom - top);
		}
	}
}
