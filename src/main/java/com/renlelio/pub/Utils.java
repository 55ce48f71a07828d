/*
 * Static helpers shared across screens: toasts, a global double-click guard, input checks,
 * conversions between yyyy-MM-dd text, Unix seconds and display strings, money formatting, a
 * two-decimal input limiter and JPEG saving. getStrTime2 and getTime both use DATE_PATTERN, so
 * each reads what the other writes.
 */
package com.renlelio.pub;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 类描述: 公用的静态工具方法
 */
public class Utils {
	// Mdialog.showDatePickDialog writes dates in this form, and getTime reads them back.
	public static final String DATE_PATTERN = "yyyy-MM-dd";
	/**
	 * Shared by every caller of stopTooMuchClick, so a tap on one button also throttles the next
	 * tap on another.
	 */
	private static long lastClickTime;

	public static void showShortToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showShortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showNetErrorToast(Context context) {
		showShortToast(context, "网络错误，请稍后重试");
	}

	public static void showDataErrorToast(Context context) {
		showShortToast(context, "数据错误");
	}

	// 防止连续点击：距上次点击不到一秒时返回true
	public static boolean stopTooMuchClick() {
		long now = System.currentTimeMillis();
		boolean tooMuch = now - lastClickTime < 1000;
		// The time is updated even when the click is rejected. With taps at t, t+600 and t+1700 ms
		// the results are false, true, false, because the third tap is measured from the rejected
		// second one, 1100 ms earlier.
		lastClickTime = now;
		return tooMuch;
	}

	public static boolean isPhoneNumber(String tel) {
		// matches needs the whole string to fit: 11 digits, starting with 1 followed by a digit
		// from 3 to 9.
		return tel != null && tel.matches("1[3-9]\\d{9}");
	}

	public static boolean checkPassword(String password, String password2) {
		// password must not be null; a null password2 simply gives false.
		return password.equals(password2);
	}

	// 登录后LoginActivity把用户id存为int "id"
	public static boolean isLogin(Context context) {
		// A missing or zero id means the user is not logged in.
		return context.getSharedPreferences("accountImf", Context.MODE_PRIVATE).getInt("id", 0) != 0;
	}

	// 日期文本 -> Unix时间（秒）
	public static String getTime(String dateText) {
		try {
			// The date is parsed as midnight in the device's default time zone, then converted
			// from milliseconds to seconds.
			Date date = new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(dateText);
			return String.valueOf(date.getTime() / 1000);
		} catch (ParseException e) {
			return "";
		}
	}

	// Unix时间（秒） -> 日期
	public static String getStrTime2(String seconds) {
		return format(seconds, DATE_PATTERN);
	}

	// Unix时间（秒） -> 日期和时间
	public static String getStrTimeFormat(String seconds) {
		return format(seconds, "yyyy-MM-dd HH:mm");
	}

	private static String format(String seconds, String pattern) {
		try {
			// Input that is not a number is returned unchanged instead of a date.
			return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds.trim()) * 1000));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	public static String moneyFormat(String money) {
		// BigDecimal keeps the input exact before formatting: "3" gives "3.00", and non-numeric
		// text throws NumberFormatException.
		return new DecimalFormat("0.00").format(new BigDecimal(money));
	}

	// 金额最多输入两位小数
	public static void setPricePoint(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int point = s.toString().indexOf('.');
				// Cuts everything past two decimals. For "12.345", point is 2 and 6-2-1=3 digits
				// follow, so deleting from index 5 leaves "12.34". The delete fires the watcher
				// again, and that second pass finds nothing to cut.
				if (point >= 0 && s.length() - point - 1 > 2) {
					s.delete(point + 3, s.length());
				}
			}
		});
	}

	// 压缩后写入filePath，返回该路径
	public static String bitmapCompress(Bitmap bitmap, String filePath) {
		try {
			FileOutputStream out = new FileOutputStream(filePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The path is returned even if writing failed.
		return filePath;
	}

	// 上传用的JPEG文件
	public static File saveBitmapFile(Bitmap bitmap) {
		try {
			File file = File.createTempFile("upload", ".jpg");
			bitmapCompress(bitmap, file.getPath());
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 竖排文字：每行一个字
	public static String StringPortrait(String text) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			if (i > 0) {
				builder.append('\n');
			}
			builder.append(text.charAt(i));
		}
		return builder.toString();
	}
}
