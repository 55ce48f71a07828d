/*
 * Factory helpers for the app's shared dialogs: a rounded loading dialog that the caller shows, a
 * progress dialog that is shown at once, and a date picker that writes the chosen date into a
 * TextView.
 */
package com.renlelio.pub;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import com.renlelio.pub.extendsclass.FilletDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 类描述: 公用的对话框
 */
public class Mdialog {

	// 加载中的圆角对话框，由调用者在需要时show
	public static FilletDialog createFilletDialog(Context context) {
		return new FilletDialog.Builder(context).create();
	}

	/**
	 * The dialog is shown before it is returned, so the caller keeps the reference only to dismiss
	 * it later; touches outside the dialog do not close it.
	 */
	public static ProgressDialog showProgressDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	// 选择的日期按Utils.DATE_PATTERN写入textView
	public static DatePickerDialog showDatePickDialog(Context context, final TextView textView) {
		Calendar now = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar picked = Calendar.getInstance();
				// The picker's month is zero-based like Calendar's, so it passes straight through:
				// March arrives as 2 and is written as 03.
				picked.set(year, month, day);
				textView.setText(new SimpleDateFormat(Utils.DATE_PATTERN, Locale.CHINA).format(picked.getTime()));
			}
		}, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		dialog.show();
		return dialog;
	}
}
