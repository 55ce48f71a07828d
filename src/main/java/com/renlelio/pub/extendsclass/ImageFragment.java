/*
 * Fragment that loads one image from the URL in its arguments and lets the user resize it. On the
 * first finger, a touch listener saves the image matrix. While two fingers move, it rescales that
 * saved matrix about the screen center by the ratio of the finger distances. Touches that involve
 * no zoom fall through to the click listener, which treats two clicks within 500 ms as a double
 * tap and alternates shrink and enlarge animations.
 */
package com.renlelio.pub.extendsclass;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renlelio.R;
import com.renlelio.pub.MyApplication;

/**
 * 类描述: 可双指缩放、双击缩放的图片Fragment
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class ImageFragment extends Fragment implements View.OnClickListener{
	// Set to true on each first finger and cleared once a zoom move happens. onTouch returns
	// !isExit, so a false return lets the view's own click handling run.
	private boolean isExit=true;
	//1.获取图片的url
	private String photos; 
	//2.实例化ImageLoader 加载图片
	private ImageLoader imageLoader;
	//3.创建DisplayImageOptions对象，用于UIL加载图片时候的配置
	private DisplayImageOptions options;
	private ImageView imageView;
	
	//图片缩放相关的变量
	private int mode = NONE;
	// Holds the distance in pixels between the fingers when the second finger went down; each zoom
	// move divides by it.
	private float oldDist = 1f;//图片缩放率
	private DisplayMetrics outMetrics;
	private boolean Scale=true;
	
	private static final int NONE = 0;//不做任何处理
	private static final int DRAG = 1;//拖动
	private static final int ZOOM = 2;//缩放
	
	// 中间点
	private PointF mid = new PointF();
	private PointF start = new PointF();
	private Matrix savedMatrix = new Matrix();
	private Matrix matrix = new Matrix();// 所有的矩阵变换格式都通过matrix;
	private LinearLayout fragment_image_pop;
	
	public ImageFragment(){}
	// The system recreates a fragment through the empty constructor; photos then comes back from
	// the arguments.
	public ImageFragment(String photos){
		Bundle args = new Bundle();
		args.putString("photos", photos);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_image, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		//2.实例化ImageLoader 加载图片
		imageLoader=ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		
		//3.创建DisplayImageOptions对象，用于UIL加载图片时候的配置
		options=MyApplication.getDisplayOptions();
		outMetrics = new DisplayMetrics();//手机屏幕分辩率，初始数据,
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		fragment_image_pop=(LinearLayout) view.findViewById(R.id.fragment_image_pop);
		//4.找到imageview该显示的控件
		imageView=(ImageView) view.findViewById(R.id.imageview_fragment);
		//7.设置为可以点击状态
		imageView.setClickable(true);
		//8.设置imageview监听  自己实现一套，判断双击
		imageView.setOnClickListener(this);

		initView();
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * 初始化界面
	 */
	public void initView() {
		// Needs the arguments set by the one-argument constructor. With the empty constructor and
		// no arguments added, getArguments() returns null here.
		photos = getArguments().getString("photos");
		imageLoader.displayImage(photos, imageView, options);
		if (!Scale) {
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}else{
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Posted so it runs after layout, when getLayoutParams() is populated; the view is
			// then sized to the whole display.
			imageView.post(new Runnable() {
				@Override
				public void run() {
					ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
					layoutParams.width=getActivity().getWindowManager().getDefaultDisplay().getWidth();//设置图片宽
					layoutParams.height=getActivity().getWindowManager().getDefaultDisplay().getHeight();
					imageView.setLayoutParams(layoutParams);
				}
			});
				//图片缩放的方法
			imageView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getActionMasked()) {
							case MotionEvent.ACTION_DOWN:
								isLong=false;
								isExit=true;
								// Seeding from the current image matrix keeps the FIT_CENTER
								// placement, so the switch to MATRIX below does not make the image
								// jump.
								matrix.set(imageView.getImageMatrix());
								savedMatrix.set(matrix);
								start.set(event.getX(), event.getY());
								mode = DRAG;
								break;
							case MotionEvent.ACTION_POINTER_DOWN:
								oldDist = spacing(event);
								// Fingers closer than 10 px are ignored, which keeps the later
								// newDist / oldDist from dividing by a near-zero distance.
								if (oldDist > 10f) {
									savedMatrix.set(matrix);
									midPoint(mid, event);
									mode = ZOOM;
								}
								break;
							case MotionEvent.ACTION_POINTER_UP:
								mode = NONE;
								break;
							case MotionEvent.ACTION_UP:
								break;
							case MotionEvent.ACTION_MOVE:
								if (mode == ZOOM) {
									isLong=true;
									isExit=false;
									float newDist = spacing(event);
									if (newDist > 10f) {
										matrix.set(savedMatrix);
										float tScale;
										if(imageView.getWidth()<100){
											tScale=1;
										}else{
											// Example: fingers 200 px apart at the second touch
											// and 300 px now give 1.5. Because the scale is
											// applied to savedMatrix, moving back to 200 px
											// returns the image to 1.0.
											tScale = (newDist / oldDist);
										}
										//以屏幕中心为缩放中心，oldDist为双指按下时的距离
										matrix.postScale(tScale, tScale, outMetrics.widthPixels/2, outMetrics.heightPixels/2);
									}
								}
								break;
								}
							// The image matrix only takes effect under the MATRIX scale type, so
							// the first touch switches to it.
							if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
								imageView.setScaleType(ImageView.ScaleType.MATRIX);
							}
							imageView.setImageMatrix(matrix);
							pointCount = event.getPointerCount();
							// Consuming the event after a zoom stops that gesture from also
							// counting as a click toward the double tap.
							if(!isExit){
								return true;
							}
							return false;
							}
						});
		}
	}
	
	/** 
	 * 最近一次触摸事件的触点数量
	 */
	private int pointCount=0;
	
	/** 
	 * 是否发生过双指缩放
	 */
	private boolean isLong=false;
	

	/** 
	 * 方法描述 : 两个触点之间的距离
	 */
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		// Needs two pointers, so it is called only when a second finger goes down or during ZOOM.
		// Example: (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** 
	 * 方法描述 :
	 * 两个触点中心点
	 * 
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	/**
	 * 双击时为true则放大，false则缩小
	 */
	public boolean isBig=false;
	public long currTime;
	@Override
	public void onClick(View v) {
		// A click within 500 ms of the stored time counts as a double tap; any other click only
		// records the time. Since isBig starts false, the first double tap shrinks the image.
		if (System.currentTimeMillis()-currTime<500) {
			if (isBig) {
				big();
			} else {
				small();
			}		
			isBig=!isBig;
		}else{
			currTime=System.currentTimeMillis();
		}
	}
	public void small(){
		// Animates to half size about the view's center and holds the end state without touching
		// matrix. big() also starts from 1.0, so an enlarge that follows a shrink goes from full
		// size to double.
		ScaleAnimation scaleAnimation=new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(100);
		scaleAnimation.setFillAfter(true);
		imageView.startAnimation(scaleAnimation);
	}
	public void big(){
		ScaleAnimation scaleAnimation=new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(100);
		scaleAnimation.setFillAfter(true);
		imageView.startAnimation(scaleAnimation);
	}
	private void rotate90() {
		matrix.postRotate(90, outMetrics.widthPixels / 2, outMetrics.heightPixels / 2);
		imageView.setImageMatrix(matrix);
	}
}
