/*
 * Loads the current user's messages from the server into a list, marks the unread ones, and shows
 * a message's title and content in a dialog when it is tapped. Tapping an unread message also
 * posts a read request. On success, the same JSONObject held in messageList gets is_read set to 1,
 * and the adapter refresh hides its unread marker. user_id comes from the accountImf preferences
 * and is shared by both requests.
 */
package com.renlelio;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 消息列表，未读的标出，点开即标为已读
 */
public class MessageActivity extends MyActivity {
	private ListView messageListview;
	private LinearLayout emptyLayout;
	/**
	 * Holds the raw JSON objects from the server. The adapter reads this list directly, so it must
	 * change only on the main thread, followed by notifyDataSetChanged.
	 */
	private ArrayList<JSONObject> messageList = new ArrayList<JSONObject>();
	private MessageAdapter adapter = new MessageAdapter();
	private int user_id;

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_message);
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("消息");
		messageListview = (ListView) findViewById(R.id.message_listview);
		emptyLayout = (LinearLayout) findViewById(R.id.message_image_layout);
		messageListview.setAdapter(adapter);
	}

	@Override
	public void initData() {
		// A missing id defaults to 0, which is then sent as user_id as is.
		user_id = getSharedPreferences("accountImf", MODE_PRIVATE).getInt("id", 0);
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		new AsyncHttpClient().post(Mconfig.INFO_LIST, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject json = new JSONObject(responseString);
					// Items are appended without clearing, so calling this again would add
					// duplicates. A status other than 1 shows the empty placeholder instead of the
					// list.
					if (json.getInt("status") == 1) {
						JSONArray array = json.getJSONArray("data");
						for (int i = 0; i < array.length(); i++) {
							messageList.add(array.getJSONObject(i));
						}
						adapter.notifyDataSetChanged();
					} else {
						emptyLayout.setVisibility(View.VISIBLE);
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

	@Override
	public void setSpecialListener() {
		messageListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes messageList directly, as the list has no header rows. The
				// dialog is shown first, whether or not the read request later succeeds.
				JSONObject message = messageList.get(position);
				new AlertDialog.Builder(MessageActivity.this).setTitle(message.optString("title"))
						.setMessage(message.optString("content")).setPositiveButton("确定", null).show();
				if (message.optInt("is_read") == 0) {
					readMessage(message);
				}
			}
		});
	}

	private void readMessage(final JSONObject message) {
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		params.put("id", message.optInt("id"));
		new AsyncHttpClient().post(Mconfig.READ_INFO, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					if (new JSONObject(responseString).getInt("status") == 1) {
						// Mutating the object in place is enough, because the adapter reads
						// is_read from this same instance on its next getView.
						message.put("is_read", 1);
						adapter.notifyDataSetChanged();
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

	/**
	 * Rows reuse convertView. Every field is set on each call, including the unread marker's
	 * visibility, so a recycled row never keeps a previous message's state.
	 */
	private class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_message, parent, false);
			}
			JSONObject message = messageList.get(position);
			((TextView) convertView.findViewById(R.id.item_message_title_text)).setText(message.optString("title"));
			((TextView) convertView.findViewById(R.id.item_message_time_text)).setText(Utils.getStrTimeFormat(message.optString("add_time")));
			convertView.findViewById(R.id.item_message_unread_text)
					.setVisibility(message.optInt("is_read") == 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
