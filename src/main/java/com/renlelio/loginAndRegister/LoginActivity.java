/*
 * Collects a phone number and password, posts them to the login endpoint, and on a successful
 * reply stores the account details in the private accountImf preferences before opening
 * MainActivity and closing itself. Clicks on the three controls wired in initModule all arrive at
 * onClick. onClick either validates input and calls login, or starts the register or
 * forgot-password screen. login owns a progress dialog that covers the request and is dismissed by
 * whichever response callback fires.
 */
package com.renlelio.loginAndRegister;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.FilletDialog;
import com.renlelio.pub.extendsclass.MyActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyActivity {

    private EditText telEdit, passwordEdit;
    /**
     * Trimmed values from the last login click; the success handler writes these fields, not the
     * login arguments, to preferences.
     */
    private String mTel, mPassword;
    /**
     * Created lazily by the first login call and reused by later ones.
     */
    private FilletDialog dialog;
    @Override
    public void onCreate() {
        setContentView(R.layout.activity_login);

    }

    @Override
    public void initModule() {
        //设置标题
        setMyTitle("人人回款");
        //登陆
        Button loginBtn = (Button) findViewById(R.id.login_login_btn);
        loginBtn.setOnClickListener(this);
        //注册
        TextView registerBtn = (TextView) findViewById(R.id.login_register_textBtn);
        registerBtn.setOnClickListener(this);
        //忘记密码
        TextView forgetPasswordBtn = (TextView) findViewById(R.id.login_forget_password_textBtn);
        forgetPasswordBtn.setOnClickListener(this);
        //帐号和密码
        telEdit = (EditText) findViewById(R.id.login_phone_number_edit);
        passwordEdit = (EditText) findViewById(R.id.login_phone_password_edit);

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
            case R.id.login_login_btn :
                // 登录
                Utils.stopTooMuchClick();
                // Trimming means input of only spaces counts as empty and stops here before any
                // request is sent.
                mTel = telEdit.getText().toString().trim();
                if(mTel.equals("")){
                    Utils.showShortToast(getApplicationContext(),"请输入账号");
                    break;
                }
                mPassword = passwordEdit.getText().toString().trim();
                if (mPassword.equals("")){
                    Utils.showShortToast(getApplicationContext(), "请输入密码");
                    break;
                }
                // Only reached when both fields are non-empty after trimming.
                login(mTel, mPassword);
                break;
            case R.id.login_register_textBtn:
                //注册
                Utils.stopTooMuchClick();
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.login_forget_password_textBtn:
                //忘记密码
                Utils.stopTooMuchClick();
                Intent forgetPasswordIntent = new Intent(this, ForgetPasswordActivity.class);
                startActivity(forgetPasswordIntent);
                break;
        }
        // Runs after every case, including the early breaks on empty input and clicks on ids not
        // listed here.
        super.onClick(v);
    }

    private void login(String phone, String password){

        // On the first request the dialog is only created; later requests reuse it and call
        // show(), and both callbacks dismiss it.
        if(dialog==null){
            dialog = Mdialog.createFilletDialog(this);
        }else{
            dialog.show();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.service.example/my/login";
        RequestParams params = new RequestParams();
        params.put("tel" ,phone);
        params.put("password" , password);
        // The post is asynchronous, so this method returns before any result is known and the
        // handler callbacks run later.
        client.post(url , params , new TextHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String result) {
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    String info = object.getString("info");
                    // The server's info text is shown for both outcomes; status alone decides
                    // whether to proceed.
                    Utils.showShortToast(getApplicationContext(), info);
                    // Status 1 marks a successful login; any other value leaves the user on this
                    // screen with the message just shown.
                    if(status == 1){
                        SharedPreferences sp = getSharedPreferences("accountImf", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("tel" ,mTel);
                        editor.putString("password" ,mPassword);
                        // If data is missing or not an int, getInt throws after tel and password
                        // were put into the editor but before commit, so nothing is saved and the
                        // data error toast appears.
                        editor.putInt("id" ,object.getInt("data"));
                        editor.commit();
                        //登录成功跳转到主页面
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the login screen so going back from the main page does
                        // not return here.
                        finish();
                    }
                } catch (JSONException e) {
                    Utils.showDataErrorToast(getApplicationContext());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                   Throwable throwable) {
                // Any network or HTTP failure lands here; the dialog is closed before the error
                // toast.
                dialog.dismiss();
                Utils.showNetErrorToast(getApplicationContext());
            }
        });

    }
}
