/*
 * Shows one order the user published and offers the single action allowed at its current step.
 * Loading runs in a fixed chain: the step names are fetched first, then the detail, because
 * showDetail looks up the step's name in that list. A successful action broadcasts a refresh for
 * the list screen and reloads the detail, which redraws the step, progress image, pictures and
 * button. Subclasses change only the detail URL, type id and evaluation request code through three
 * protected hooks.
 */
package com.renlelio.my;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.order.OrderDetailPicActivity;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 我发布的办款详情：按步骤确认接单人、同意取消、确认完成、评价接单人
 */
public class MyMoneyDetailActivity extends MyActivity {
	/**
	 * Progress image per step: step_id n uses entry n - 1. Steps 1 to 7 each have an image, and
	 * any other step leaves the image unchanged.
	 */
	private static final int[] PROGRESS = { R.drawable.pub_progressbar_01, R.drawable.pub_progressbar_02,
			R.drawable.pub_progressbar_03, R.drawable.pub_progressbar_04, R.drawable.pub_progressbar_05,
			R.drawable.pub_progressbar_06, R.drawable.pub_progressbar_07 };
	private int user_id;
	private int id;
	/**
	 * Set from each detail response and read by the button handler to choose the action; it is 0
	 * until the first detail arrives.
	 */
	private int step_id;
	/**
	 * Pictures from img_f and img_j, refilled on each detail load and passed to the picture
	 * viewer.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	private ArrayList<String> picNewList = new ArrayList<String>();
	private JSONArray steps;
	private Button actionBtn;

	protected String getDetailUrl() {
		return Mconfig.MY_PAY_DETAIL;
	}

	/**
	 * 2 marks this screen's order type. It is sent with actions, passed to evaluation, and also
	 * decides whether the title is shown.
	 */
	protected int getTypeId() {
		return 2;
	}

	protected int getEvaluationRequest() {
		return Mconfig.MYMONEYDETAIL_EVALUATION;
	}

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_my_money_detail);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("订单详情");
		actionBtn = (Button) findViewById(R.id.my_money_detail_action_btn);
	}

	@Override
	public void initData() {
		user_id = getSharedPreferences("accountImf", Context.MODE_PRIVATE).getInt("id", 0);
		id = getIntent().getIntExtra("id", 0);
		getOrderStep();
	}

	@Override
	public void setSpecialListener() {
		actionBtn.setOnClickListener(this);
		findViewById(R.id.my_money_detail_pic_text).setOnClickListener(this);
		findViewById(R.id.my_money_detail_pic_new_text).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_money_detail_pic_text:
			showPictures(picList);
			break;
		case R.id.my_money_detail_pic_new_text:
			showPictures(picNewList);
			break;
		case R.id.my_money_detail_action_btn:
			Utils.stopTooMuchClick();
			// The button is visible only for steps 2, 4, 5 and 6. Step 4 agrees to cancel, step 6
			// opens evaluation, and steps 2 and 5 fall through to the confirm request.
			if (step_id == 4) {
				orderAction(Mconfig.AGREE_CANCEL);
			} else if (step_id == 6) {
				Intent intent = new Intent(this, EvaluationActivity.class);
				intent.putExtra("type_id", getTypeId());
				intent.putExtra("id", id);
				startActivityForResult(intent, getEvaluationRequest());
			} else {
				orderAction(Mconfig.CONFIRM_ORDER);
			}
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail is reloaded whatever the result code, so a cancelled evaluation still
		// refreshes the screen.
		if (requestCode == getEvaluationRequest()) {
			getDetail();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showPictures(ArrayList<String> pictures) {
		Intent toPic = new Intent(this, OrderDetailPicActivity.class);
		toPic.putStringArrayListExtra("picList", pictures);
		startActivity(toPic);
	}

	// 步骤名称，之后再取详情
	private void getOrderStep() {
		// The response status is not checked here; a body without a data array goes to the
		// data-error toast, and the detail is never loaded.
		new AsyncHttpClient().get(Mconfig.ORDER_STEP, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					steps = new JSONObject(responseString).getJSONArray("data");
					getDetail();
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}

	private void getDetail() {
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		params.put("id", id);
		new AsyncHttpClient().post(getDetailUrl(), params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					if (json.getInt("status") == 1) {
						showDetail(json.getJSONObject("data"));
					} else {
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}

	private void showDetail(JSONObject data) throws JSONException {
		step_id = data.getInt("step_id");
		// Only type 2 shows a title; the service subclass returns 1 and hides that row.
		if (getTypeId() == 2) {
			setStringToTextView(R.id.my_money_detail_title_text, data.getString("title"));
		} else {
			findViewById(R.id.my_money_detail_title_text).setVisibility(View.GONE);
		}
		setStringToTextView(R.id.my_money_detail_des_text, data.getString("des"));
		setStringToTextView(R.id.my_money_detail_number_text, data.getString("order_id"));
		setStringToTextView(R.id.my_money_detail_time_text, Utils.getStrTimeFormat(data.getString("add_time")));
		setStringToTextView(R.id.my_money_detail_finish_time_text, Utils.getStrTime2(data.getString("finish_time")));
		setStringToTextView(R.id.my_money_detail_addr_text, data.getString("address"));
		setStringToTextView(R.id.my_money_detail_pay_text, data.getString("reward") + "元");
		setStringToTextView(R.id.my_money_detail_man_text, data.getString("nickname"));
		setStringToTextView(R.id.my_money_detail_tel_text, data.getString("tel"));
		readPictures(data.getJSONArray("img_f"), picList, R.id.my_money_detail_pic_text);
		readPictures(data.getJSONArray("img_j"), picNewList, R.id.my_money_detail_pic_new_text);
		// Every step whose number equals step_id writes its name, so with duplicates the last one
		// wins. With no match, the step text keeps its previous value.
		for (int i = 0; i < steps.length(); i++) {
			JSONObject step = steps.getJSONObject(i);
			if (step.getInt("step") == step_id) {
				setStringToTextView(R.id.my_money_detail_step_text, step.getString("name"));
			}
		}
		if (step_id >= 1 && step_id <= PROGRESS.length) {
			((ImageView) findViewById(R.id.my_money_detail_progress_image)).setImageResource(PROGRESS[step_id - 1]);
		}
		// 2 确认接单人  4 同意取消  5 确认完成  6 评价，其余步骤无操作
		String[] actions = { null, null, "确认接单人", null, "同意取消", "确认完成", "评价接单人", null };
		// step_id indexes the action labels directly; for example, 5 gives "确认完成". A null label
		// hides the button, and any step of 8 or more is treated as null.
		String action = step_id < actions.length ? actions[step_id] : null;
		actionBtn.setVisibility(action == null ? View.GONE : View.VISIBLE);
		actionBtn.setText(action);
	}

	private void readPictures(JSONArray array, ArrayList<String> list, int textId) throws JSONException {
		// Cleared first so a reload replaces rather than appends; the link text is hidden when
		// there are no pictures.
		list.clear();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i).getString("img"));
		}
		findViewById(textId).setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
	}

	// 确认或同意取消，完成后刷新详情和列表
	private void orderAction(String url) {
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		params.put("type_id", getTypeId());
		params.put("id", id);
		new AsyncHttpClient().post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					// The server's info text is shown whether or not the action succeeded.
					Utils.showShortToast(getApplicationContext(), json.getString("info"));
					if (json.getInt("status") == 1) {
						// Only on status 1 is the list screen told to refresh through a local
						// broadcast, and the detail reloaded so that step_id and the button move
						// to the new step.
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(
								new Intent("com.renlelio.my.MyMoneyandServiceFragment.REFRESH_BROADCAST"));
						getDetail();
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}
		});
	}
}
