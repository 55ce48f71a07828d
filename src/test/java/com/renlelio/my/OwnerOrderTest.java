/*
 * Follows a pay task and a service from the owner's side: confirming the taker, agreeing to a
 * cancel, confirming completion, evaluating and sharing, and paging the owner's lists. The taker's
 * side is played with post calls to the order endpoints. Each call is followed by opening or
 * re-reading a detail screen and checking its step label and action button. waitForStep and rowOf
 * are the shared checks: one reads the detail's step text and button, the other finds a row in the
 * owner's list by id and state name.
 */
package com.renlelio.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlelio.AppTest;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.entity.MyMoneyEntity;
import com.renlelio.pub.Mconfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OwnerOrderTest extends AppTest {

	/**
	 * Waits for the step text. The action button must be GONE when action is null, and otherwise
	 * visible with exactly that label.
	 */
	static void waitForStep(MyMoneyDetailActivity detail, String step, String action) {
		waitFor(() -> text(detail, R.id.my_money_detail_step_text).equals(step));
		View button = detail.findViewById(R.id.my_money_detail_action_btn);
		assertEquals(action == null ? View.GONE : View.VISIBLE, button.getVisibility());
		if (action != null) {
			assertEquals(action, text(detail, R.id.my_money_detail_action_btn));
		}
	}

	/**
	 * Returns the adapter position of the row with this id whose name equals state, or -1.
	 * Matching both lets the same order be looked for again in a new state after a reload.
	 */
	static int rowOf(ListAdapter rows, int id, String state) {
		for (int i = 0; i < rows.getCount(); i++) {
			MyMoneyEntity row = (MyMoneyEntity) rows.getItem(i);
			if (row.getId() == id && row.getName().equals(state)) {
				return i;
			}
		}
		return -1;
	}


	@Test
	public void ownerConfirmsTheTakerAgreesToACancelConfirmsAndEvaluates() throws Exception {
		loggedInUser();
		int owner = userId();
		int pay = published(owner, 2, "北京", "发布人视角");
		String takerTel = newPhone();
		int taker = registered(takerTel);
		applied(taker);
		String id = String.valueOf(pay);
		// The taker grabs the order with type_id 2, the type it was published with.
		post("order/receive_order", "receive_user_id", String.valueOf(taker), "type_id", "2", "id", id);

		MainActivity main = start(MainActivity.class);
		click(main, R.id.main_my_tab);
		click(main, R.id.my_money_layout);
		MyMoneyActivity list = next(main, MyMoneyActivity.class);
		waitFor(() -> rowOf(rows(list, R.id.my_throw_listview), pay, "已接单") >= 0);
		((PullToRefreshListView) list.findViewById(R.id.my_throw_listview)).getRefreshableView()
				.performItemClick(null, rowOf(rows(list, R.id.my_throw_listview), pay, "已接单") + 1, 0);
		MyMoneyDetailActivity detail = next(list, MyMoneyDetailActivity.class);
		waitForStep(detail, "已接单", "确认接单人");
		assertEquals("用户" + takerTel.substring(7), text(detail, R.id.my_money_detail_man_text));
		click(detail, R.id.my_money_detail_action_btn);
		// Confirming the taker moves the step to 办理中 with no action left for the owner.
		waitForStep(detail, "办理中", null);
		// the owner's list reloads on its own
		waitFor(() -> rowOf(rows(list, R.id.my_throw_listview), pay, "办理中") >= 0);

		// The taker's cancel request is posted directly, and a freshly started detail must offer
		// the owner the agree button.
		post("order/cancel_order", "user_id", String.valueOf(taker), "type_id", "2", "id", id, "resion", "太远");
		MyMoneyDetailActivity asked = start(MyMoneyDetailActivity.class, new Intent().putExtra("id", pay));
		waitForStep(asked, "申请取消", "同意取消");
		click(asked, R.id.my_money_detail_action_btn);
		// Agreeing to the cancel returns the order to 发布订单, ready to be grabbed again.
		waitForStep(asked, "发布订单", null);
		assertEquals("已同意取消", toast());

		post("order/receive_order", "receive_user_id", String.valueOf(taker), "type_id", "2", "id", id);
		post("order/confirm_order", "user_id", String.valueOf(owner), "type_id", "2", "id", id);
		// After a second grab and the owner's confirm, finish_task moves the order to 完成任务,
		// awaiting the owner's final confirmation.
		post("order/finish_task", "type_id", "2", "id", id);
		MyMoneyDetailActivity finished = start(MyMoneyDetailActivity.class, new Intent().putExtra("id", pay));
		waitForStep(finished, "完成任务", "确认完成");
		click(finished, R.id.my_money_detail_action_btn);
		waitForStep(finished, "确认完成", "评价接单人");
		// The taker's total_money only reaches 30.00 once the owner has confirmed completion.
		assertTrue(post("my/get_user", "tel", takerTel, "ver", "1").contains("\"total_money\":\"30.00\""));

		click(finished, R.id.my_money_detail_action_btn);
		EvaluationActivity evaluation = startForResult(finished, EvaluationActivity.class);
		click(evaluation, R.id.evaluation_submit_btn);
		// Submitting with no rating and no text only shows a toast.
		assertEquals("请打分并填写评价", toast());
		((RatingBar) evaluation.findViewById(R.id.evaluation_ratingBar)).setRating(4);
		type(evaluation, R.id.evaluation_edit, "办得很快");
		click(evaluation, R.id.evaluation_submit_btn);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The negative button closes the done dialog without sharing, and the evaluation screen
		// still ends with Mconfig.RESULT_OK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Mconfig.RESULT_OK, shadowOf(evaluation).getResultCode());
		returnResult(finished, evaluation);
		waitForStep(finished, "已评价", null);
	}

	@Test
	public void anEvaluationIsSharedThroughTheShareDialog() throws Exception {
		loggedInUser();
		int owner = userId();
		int service = published(owner, 1, "北京", "分享");
		int taker = registered(newPhone());
		applied(taker);
		String id = String.valueOf(service);
		post("order/receive_order", "receive_user_id", String.valueOf(taker), "type_id", "1", "id", id);
		post("order/confirm_order", "user_id", String.valueOf(owner), "type_id", "1", "id", id);
		post("order/finish_task", "type_id", "1", "id", id);
		// This second confirm_order, after finish_task, is the owner's completion confirmation
		// that leads to the 确认完成 step.
		post("order/confirm_order", "user_id", String.valueOf(owner), "type_id", "1", "id", id);

		MyServiceDetailActivity detail = start(MyServiceDetailActivity.class, new Intent().putExtra("id", service));
		waitForStep(detail, "确认完成", "评价接单人");
		// a service has no title: its row is hidden
		assertEquals(View.GONE, detail.findViewById(R.id.my_money_detail_title_text).getVisibility());
		click(detail, R.id.my_money_detail_action_btn);
		EvaluationActivity evaluation = startForResult(detail, EvaluationActivity.class);
		((RatingBar) evaluation.findViewById(R.id.evaluation_ratingBar)).setRating(5);
		type(evaluation, R.id.evaluation_edit, "很好");
		click(evaluation, R.id.evaluation_submit_btn);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gridView);
		// The share dialog offers four targets; the first is tapped and the log line it writes is
		// checked.
		assertEquals(4, targets.getAdapter().getCount());
		targets.performItemClick(null, 0, 0);
		// The first entry under the share log tag must name the target and the order title and end
		// with with image.
		String shared = ShadowLog.getLogsForTag("ShareSDK").get(0).msg;
		assertTrue(shared, shared.startsWith("share to Wechat: 人人回款") && shared.endsWith("with image"));
		// back from sharing, the detail shows the evaluated order
		returnResult(detail, evaluation);
		waitForStep(detail, "已评价", null);
	}

	@Test
	public void myPayTasksAndServicesComePageByPage() throws Exception {
		int taker = registered(newPhone());
		applied(taker);
		loggedInUser();
		// Eleven orders of each type are published and each grabbed right away by the applied
		// taker, so both owner lists get rows.
		for (int i = 0; i < 11; i++) {
			for (int type = 1; type <= 2; type++) {
				post("order/receive_order", "receive_user_id", String.valueOf(taker), "type_id", String.valueOf(type),
						"id", String.valueOf(published(userId(), type, "北京", "我的单" + i)));
			}
		}
		// The same paging check is run on the pay-task list and on the service list.
		pagesAddUp((PullToRefreshListView) start(MyMoneyActivity.class).findViewById(R.id.my_throw_listview));
		pagesAddUp((PullToRefreshListView) start(MyServiceActivity.class).findViewById(R.id.my_throw_listview));
	}
}
