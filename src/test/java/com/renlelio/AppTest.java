package com.renlelio;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlelio.gaodemap.GaodeMapActivity;
import com.renlelio.loginAndRegister.LoginActivity;
import com.renlelio.pub.extendsclass.MyActivity;

import org.junit.Before;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric against the stand-in backend, started once for all test classes. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000) * 10000);

	@BeforeClass
	public static void startBackend() throws IOException {
		BackendServer.start(80);
	}

	@Before
	public void setUpDevice() {
		DeviceMedia.PICTURES.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
	}

	/** Idles the main looper, where loopj answers, until done() holds (at most 15 s). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
	}

	public static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The activity that from started last, which must be of the given type, opened as the app would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = nextIntent(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	public static Intent nextIntent(android.content.ContextWrapper from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	private static final Map<Activity, Intent> REQUESTS = new HashMap<>();

	/** The activity that parent started for a result last, opened as the app would. */
	public static <T extends Activity> T startForResult(Activity parent, Class<T> type) {
		waitFor(() -> shadowOf(parent).peekNextStartedActivityForResult() != null);
		Intent request = shadowOf(parent).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), request.getComponent().getClassName());
		if (request.filterEquals(shadowOf(parent).peekNextStartedActivity())) {
			shadowOf(parent).getNextStartedActivity();
		}
		T child = start(type, request);
		REQUESTS.put(child, request);
		return child;
	}

	/** Hands the result that child set back to parent once it finishes (by itself, or by the back key). */
	public static void returnResult(Activity parent, Activity child) {
		if (!child.isFinishing()) {
			child.onBackPressed();
		}
		shadowOf(parent).receiveResult(REQUESTS.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next start of a service of the given type, skipping the starts of others. */
	public static Intent startedService(Class<?> type) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
				if (started.getComponent().getClassName().equals(type.getName())) {
					found[0] = started;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Takes a photo for the picture grid as the camera would: the add cell, the camera entry, a JPEG where asked. */
	public static void takePhoto(Activity activity, int gridId) throws IOException {
		GridView grid = (GridView) activity.findViewById(gridId);
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		useCamera(activity);
	}

	/** Picks the camera in the open photo dialog, and the camera writes its JPEG where the app asked. */
	public static void useCamera(Activity activity) throws IOException {
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_camera).performClick();
		answerCamera(activity, MyActivity.fileName + ".jpg");
	}

	/** The camera that activity opened writes its photo to the renlelio folder under the given name and returns. */
	public static void answerCamera(Activity activity, String name) throws IOException {
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		writeJpeg(new File(Environment.getExternalStorageDirectory() + "/renlelio/", name));
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	/** Picks the camera's last picture on the device in the gallery that the open photo dialog starts. */
	public static void pickFromGallery(Activity activity) throws IOException {
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo_gallery_btn).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		picture("1", "Camera");
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
	}

	/** A picture on the device, in the media provider under its id and folder. */
	public static void picture(String id, String folder) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + id + ".jpg");
		writeJpeg(file);
		DeviceMedia.PICTURES.add(new String[] { id, file.getPath(), folder });
	}

	public static void writeJpeg(File file) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Opens the date picker behind layoutId and sets a date in it. */
	public static void pickDate(Activity activity, int layoutId) {
		click(activity, layoutId);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2030, 5, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Locates the device from layoutId and takes the address picker's answer, edited to addr. */
	public static void pickAddress(Activity activity, int layoutId, String addr) {
		click(activity, layoutId);
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		GaodeMapActivity map = startForResult(activity, GaodeMapActivity.class);
		type(map, R.id.gaode_map_addr_edit, addr);
		click(map, R.id.gaode_map_confirm_btn);
		returnResult(activity, map);
	}

	/** The rows of a list, without the pull-to-refresh header and footer. */
	public static ListAdapter rows(Activity activity, int listId) {
		ListView list = ((PullToRefreshListView) activity.findViewById(listId)).getRefreshableView();
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Pulls a list as a finger would: from the start to refresh it, from the end for its next page. */
	@SuppressWarnings("unchecked")
	public static void pull(PullToRefreshListView list, PullToRefreshBase.Mode mode) throws ReflectiveOperationException {
		Field current = PullToRefreshBase.class.getDeclaredField("mCurrentMode");
		current.setAccessible(true);
		current.set(list, mode);
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
	}

	/** The ids of the entities in a list's rows. */
	public static List<Object> ids(ListAdapter rows) throws ReflectiveOperationException {
		List<Object> ids = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			ids.add(rows.getItem(i).getClass().getMethod("getId").invoke(rows.getItem(i)));
		}
		return ids;
	}

	/** For a list of more than a page: the next page adds to the first, and a refresh that the list lays out
	 * before its answer starts again from the first page. */
	public static void pagesAddUp(PullToRefreshListView list) throws ReflectiveOperationException {
		ListView view = list.getRefreshableView();
		ListAdapter rows = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 10);
		List<Object> first = ids(rows);
		pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor(() -> rows.getCount() > 10);
		List<Object> both = ids(rows);
		assertEquals(first, both.subList(0, 10));
		pull(list, PullToRefreshBase.Mode.PULL_FROM_START);
		view.layout(0, 0, 480, 800);
		waitFor(() -> rows.getCount() == 10);
		pull(list, PullToRefreshBase.Mode.PULL_FROM_END);
		waitFor(() -> rows.getCount() > 10);
		assertEquals(both, ids(rows));
	}

	/** The lists on the two pages of an order screen, once its location has come. */
	public static PullToRefreshListView[] pageLists(Activity container) {
		ViewPager pager = (ViewPager) container.findViewById(R.id.order_viewpager);
		waitFor(() -> pager.getChildCount() == 2);
		return new PullToRefreshListView[] { (PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.order_item_listview),
				(PullToRefreshListView) pager.getChildAt(1).findViewById(R.id.order_item_listview) };
	}

	/** The width that the given view of a list row gets once the row is laid out across the screen. */
	public static int widthInRow(View row, int id) {
		int width = row.getResources().getDisplayMetrics().widthPixels;
		row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, width, row.getMeasuredHeight());
		return row.findViewById(id).getWidth();
	}

	public static String newPhone() {
		return "139" + String.format("%08d", PHONES.incrementAndGet());
	}

	/** Runs send and returns the code that the stand-in SMS gateway printed for it, once the app has it too. */
	public static String smsCode(Runnable send, String tel) {
		PrintStream out = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
				out.write(b);
			}
		}, true));
		try {
			send.run();
			Pattern sms = Pattern.compile("SMS to " + tel + ": code (\\d+)");
			waitFor(() -> sms.matcher(printed.toString()).find());
			Matcher m = sms.matcher(printed.toString());
			m.find();
			waitForToast("短信验证码已发送，注意查收");
			return m.group(1);
		} finally {
			System.setOut(out);
		}
	}

	/** Posts a form to the backend as another client would (a second user's or the owner's own steps). */
	public static String post(String path, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL("https://api.service.example/" + path).openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
			return new String(connection.getInputStream().readAllBytes(), "UTF-8");
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Another user, registered straight with the backend with the SMS code it sent; returns the user id. */
	public static int registered(String tel) throws Exception {
		String code = new JSONObject(post("sendnote/sendcode", "tel", tel)).getString("data");
		return new JSONObject(post("my/reg", "tel", tel, "password", "pass123", "city", "北京", "code", code)).getInt("data");
	}

	/** An order that another user publishes (type 2 pay, 1 service) at the device's location; returns its id. */
	public static int published(int ownerId, int typeId, String city, String des) throws Exception {
		return new JSONObject(post(typeId == 2 ? "pay/add_pay" : "service/add_service", "creat_user_id", String.valueOf(ownerId),
				"title", "代取快递", "des", des, "finish_time", "1900000000", "city", city, "address", "东长安街1号",
				"longitude", "116.3975", "latitude", "39.9087", "reward", "30.00", "linkman", "王五", "linktel", "13700000000",
				"idcard", "110101199001011234", "type", "1")).getInt("data");
	}

	/** A badge application sent straight to the backend, with one picture. */
	public static void applied(int userId) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("https://api.service.example/apply/apply_common").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"user_id\"\r\n\r\n" + userId
				+ "\r\n--XyZ\r\nContent-Disposition: form-data; name=\"img\"; filename=\"a.jpg\"\r\n\r\njpeg\r\n--XyZ--\r\n";
		connection.getOutputStream().write(body.getBytes("UTF-8"));
		assertTrue(new String(connection.getInputStream().readAllBytes(), "UTF-8").contains("\"status\":1"));
	}

	/** A registered user, logged in through the login screen; returns the phone number. */
	public static String loggedInUser() throws Exception {
		String tel = newPhone();
		registered(tel);
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.login_phone_number_edit, tel);
		type(login, R.id.login_phone_password_edit, "pass123");
		click(login, R.id.login_login_btn);
		waitFor(login::isFinishing);
		nextIntent(login);
		return tel;
	}

	public static int userId() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("accountImf", 0).getInt("id", 0);
	}
}
