/*
 * Records crashes: init makes the single shared instance the process-wide handler for uncaught
 * exceptions and remembers whichever handler was installed before it. When a thread dies, the
 * exception is appended to a log file in the app's files directory, with a timestamp and the
 * thread's name. It is then passed on to the remembered handler, so the usual crash handling still
 * happens.
 */
package com.renlelio.pub;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 类描述: 全局异常处理，把崩溃写入files目录下的日志，再交给原来的处理器
 */
public class HandlerException implements Thread.UncaughtExceptionHandler {
	public static final String LOG_NAME = "crash.log";
	private static final HandlerException INSTANCE = new HandlerException();
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private HandlerException() {
	}

	public static HandlerException getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context;
		// Skipping re-registration keeps defaultHandler from pointing at this object; otherwise
		// uncaughtException would hand the exception back to itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Append mode keeps earlier crash reports in the same file instead of overwriting
			// them.
			PrintWriter writer = new PrintWriter(new FileWriter(new File(context.getFilesDir(), LOG_NAME), true));
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())
					+ " thread " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
