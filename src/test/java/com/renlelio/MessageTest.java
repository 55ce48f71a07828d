package com.renlelio;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.renlelio.service.InfoNumService;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends AppTest {

	/** Runs the unread-count service that the screen started, and waits for its broadcast to be shown. */
	static void countUnread(MainActivity main, int icon) {
		Intent started = startedService(InfoNumService.class);
		Robolectric.buildService(InfoNumService.class, started).create().startCommand(0, 1);
		ImageView badge = (ImageView) main.findViewById(R.id.header_message_imgBtn);
		waitFor(() -> badge.getDrawable() != null && shadowOf(badge.getDrawable()).getCreatedFromResId() == icon);
	}

	@Test
	public void messagesAreListedReadAndCountedOnTheBadge() throws Exception {
		loggedInUser();
		applied(userId());
		MainActivity main = start(MainActivity.class);
		countUnread(main, R.drawable.pub_header_message2);

		click(main, R.id.header_message_layout);
		MessageActivity messages = next(main, MessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.message_listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, new FrameLayout(messages));
		assertEquals("申请已通过", ((android.widget.TextView) row.findViewById(R.id.item_message_title_text)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_message_unread_text).getVisibility());
		list.performItemClick(null, 0, 0);
		waitFor(() -> list.getAdapter().getView(0, null, new FrameLayout(messages))
				.findViewById(R.id.item_message_unread_text).getVisibility() == View.GONE);

		main.getFragmentManager().findFragmentById(R.id.main_content).onResume();
		countUnread(main, R.drawable.pub_header_message);
	}

	@Test
	public void afterLogOutTheBadgeIsPlainAndTheListEmpty() throws Exception {
		loggedInUser();
		applied(userId());
		MainActivity main = start(MainActivity.class);
		countUnread(main, R.drawable.pub_header_message2);
		click(start(com.renlelio.my.SettingActivity.class), R.id.setting_exit_layout);
		main.getFragmentManager().findFragmentById(R.id.main_content).onResume();
		countUnread(main, R.drawable.pub_header_message);
		click(main, R.id.header_message_layout);
		MessageActivity messages = next(main, MessageActivity.class);
		waitFor(() -> messages.findViewById(R.id.message_image_layout).getVisibility() == View.VISIBLE);
	}
}
