/*
 * Changes the password of the logged-in account. onClick checks that all three fields are filled
 * and that the new password and its confirmation pass Utils.checkPassword. resetPassword then
 * posts the phone number with the old and new passwords. The phone number is not typed here but
 * read from the tel entry that a successful login saves in accountImf. A progress dialog covers
 * the request, and the activity finishes only when the server answers with status 1.
 */
package com.renlelio.loginAndRegister;

import android.content.Context;
import android.content.SharedPreferences;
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

public class ResetPasswordActivity extends MyActivity {

    private EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit;

    /**
     * Created by the first resetPassword call and reused afterward.
     */
    private FilletDialog dialog;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_reset_password);
    }

    @Override
    public void initModule() {
        //设置标题
        setMyTitle("重置密码");
        //设置返回键
        setBackButton();
        //旧密码
        oldPasswordEdit = (EditText) findViewById(R.id.reset_old_password_edit);
        //新密码
        newPasswordEdit = (EditText) findViewById(R.id.reset_new_password_edit);
        //重复密码
        confirmPasswordEdit = (EditText) findViewById(R.id.reset_confirm_new_password_edit);
        //确定
        Button confirmBtn = (Button) findViewById(R.id.reset_confirm_btn);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void setSpecialListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reset_confirm_btn:
                Utils.stopTooMuchClick();
                String oldPassword = oldPasswordEdit.getText().toString().trim();
                String newPassword = newPasswordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();
                // All three fields are trimmed first, so a field holding only spaces counts as
                // empty.
                if (oldPassword.equals("") || newPassword.equals("") || confirmPassword.equals("")){
                    Utils.showShortToast(getApplicationContext(), "请输入密码");
                    break;
                }
                if (!Utils.checkPassword(newPassword, confirmPassword)) {
                    Utils.showShortToast(getApplicationContext(), "两次输入密码不一致");
                    // Only the new and confirmation fields are cleared; the old password stays
                    // filled.
                    newPasswordEdit.setText("");
                    confirmPasswordEdit.setText("");
                    break;
                }
                SharedPreferences sp = getSharedPreferences("accountImf", Context.MODE_PRIVATE);
                // Defaults to an empty string when no login has stored a tel, and the request is
                // still sent with it.
                String phone = sp.getString("tel", "");
                resetPassword(phone, oldPassword, newPassword);

                break;
        }
        // Passed to the base class after the check, including when validation stopped early.
        super.onClick(v);
    }

    private void resetPassword(String phone,String oldPassword,String newPassword){
        // The first call only creates the dialog; later calls reuse it and show it again.
        if(dialog==null){
            dialog = Mdialog.createFilletDialog(this);
        }else{
            dialog.show();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.service.example/my/reset_password";
        RequestParams params = new RequestParams();
        params.put("tel", phone);
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        client.post(url ,params ,new TextHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(responseString);
                    int status = object.getInt("status");
                    String info = object.getString("info");
                    // The server's info text is shown whether or not the change succeeded.
                    Utils.showShortToast(getApplicationContext(), info);
                    // Status 1 closes the screen; the password stored in accountImf is left as it
                    // was.
                    if(status == 1){
                        finish();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks status or info ends here with the data
                    // error toast.
                    Utils.showDataErrorToast(getApplicationContext());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                dialog.dismiss();
                Utils.showNetErrorToast(getApplicationContext());
            }
        });
    }
}
