/*
 * Lets the user send a feedback message. initModule wires the confirm button to onClick, which
 * rejects blank text and otherwise calls feedback to POST the text with the stored phone number. A
 * waiting dialog shows during the request and is dismissed in both callbacks. The server's info
 * message is always toasted, and the screen closes only when the reply's status is "1".
 */
package com.renlelio.my;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.FilletDialog;
import com.renlelio.pub.extendsclass.MyActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈界面
 *
 */
public class FeedbackActivity extends MyActivity {

    private EditText contentEdit;
    private EditText telEdit;
    private Button comfirmBtn;

    /**
     * Waiting dialog, built on the first submission and reused for each later one.
     */
    private FilletDialog dialog;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initModule() {
        setBackButton();
        setMyTitle("意见反馈");

        contentEdit = (EditText) findViewById(R.id.setting_feedback_content_edit);
        telEdit = (EditText) findViewById(R.id.setting_feedback_tel_edit);
        comfirmBtn = (Button) findViewById(R.id.setting_feedback_btn);
        comfirmBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setSpecialListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_feedback_btn:
                // Trimming means text made only of spaces counts as empty, and the break then
                // skips the request entirely.
                String content = contentEdit.getText().toString().trim();
                if (content.equals("")) {
                    Utils.showShortToast(this, "请输入反馈意见");
                    break;
                }

                feedback(content);
                break;
        }
        // Every click, whether handled here or not, is passed on to MyActivity's handler after the
        // local cases.
        super.onClick(v);
    }

    //意见反馈
    private void feedback(String content) {
        // On later submissions the existing dialog is shown again rather than rebuilt.
        if (dialog == null) {
            dialog = Mdialog.createFilletDialog(this);
        } else {
            dialog.show();
        }
        String url = "https://api.service.example/my/feedback";
        // Phone number saved under "tel" in the accountImf preferences, or an empty string if none
        // is stored.
        final String user_tel = getSharedPreferences("accountImf", MODE_PRIVATE).getString("tel", "");
        RequestParams params = new RequestParams();
        params.put("tel", user_tel);
        params.put("content", content);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseString);
                    String info = json.getString("info");
                    Utils.showShortToast(getApplicationContext(), info);
                    // Status is compared as the string "1"; any other value leaves the form open
                    // with its text for another try.
                    if (json.getString("status").equals("1")) {
                        finish();
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks info or status.
                    Utils.showDataErrorToast(getApplicationContext());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                Utils.showNetErrorToast(getApplicationContext());
            }
        });
    }
}
