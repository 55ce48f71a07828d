/*
 * Checks that the app's crash handler both logs an uncaught exception and hands it on to the
 * handler it replaced. CrashApplication must already have installed HandlerException as the
 * default handler. The test sets a recording handler as the default and calls init again, which
 * leads the handler to pass the exception on to that recorder. It lets a worker thread throw and
 * puts the first handler back in a finally block. The log file in the files directory must name
 * the thread and the exception.
 */
package com.renlelio.pub;

import android.app.Application;

import com.renlelio.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CrashHandlerTest extends AppTest {

	@Test
	public void crashIsLoggedAndHandedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof CrashApplication);
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		assertSame(HandlerException.getInstance(), before);
		List<Throwable> handedOn = new ArrayList<>();
		try {
			// The recorder has to be the default before init, so that it is the handler the
			// exception is handed to.
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
			HandlerException.getInstance().init(app);
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("boom");
			}, "worker-7");
			worker.start();
			// join makes sure the worker has died and both handlers have run before the checks.
			worker.join();
		} finally {
			// Restored even on failure, so later tests keep the app's own handler.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("boom", handedOn.get(0).getMessage());
		String log = new String(Files.readAllBytes(new File(app.getFilesDir(), HandlerException.LOG_NAME).toPath()), "UTF-8");
		assertTrue(log, log.contains("thread worker-7") && log.contains("java.lang.IllegalStateException: boom"));
	}
}
