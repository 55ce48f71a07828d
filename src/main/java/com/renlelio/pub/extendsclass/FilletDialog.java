/*
 * Dialog built through a nested Builder. create() applies the Dialog style, blocks dismissal by
 * outside touches and shows the inflated progress-bar layout as its content.
 */
package com.renlelio.pub.extendsclass;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlelio.R;

/**
 * 
 * 类描述: 圆角Dialog
 */
public class FilletDialog extends Dialog{
	public FilletDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public FilletDialog(Context context) {
		super(context);
	}

	public static class Builder{
		private Context context;//创建人的上下文对象
		private View contentView;//自定义内容视图
		
		public Builder(Context context) {
			this.context=context;
		}

		public Builder setContentView(View v){
			this.contentView=v;
			return this;
		}
		
		public FilletDialog create(){
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The two-argument constructor is what applies the style; FilletDialog(context) would
			// use the default theme.
			FilletDialog dialog=new FilletDialog(context, R.style.Dialog);
			// Only outside taps are blocked. The back key can still cancel, since setCancelable is
			// left at its default.
			dialog.setCanceledOnTouchOutside(false);
			//加载loading布局
			View view1=inflater.inflate(R.layout.layout_progressbar, null);
			//将布局加入dialog中
			dialog.addContentView(view1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			//设置dialog内容为该布局
			dialog.setContentView(view1);
			return dialog;
		}
	}
}
