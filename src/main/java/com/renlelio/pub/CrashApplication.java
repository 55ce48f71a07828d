/*
 * Application subclass that keeps a static reference to itself, then at startup installs the
 * global exception handler and sets up the shared image loader with default settings.
 */
package com.renlelio.pub;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class CrashApplication extends Application {
	//全局管理者
	private static CrashApplication instance;
	//异常仓库
	private  HandlerException handlerException;

	/**
	 * The reference is set when the system builds the Application, so getInstance() returns null
	 * before that.
	 */
	public CrashApplication() {
		//保存单例引用
		instance = this;
	}

	public static CrashApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handlerException = HandlerException.getInstance();
		//初始化全局异常处理
		handlerException.init(getApplicationContext());
		//图片加载器
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
	
}
