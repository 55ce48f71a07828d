/*
 * Builds the "my" page. onCreateView inflates the layout, prepares the image loader, wires the
 * header and menu rows, fetches the account, and registers a local receiver for unread-message
 * counts. getAccountData posts the stored phone number and app version code; on status 1 it keeps
 * the nickname, avatar URL, balance, city, is_new flag and download URL in fields and fills the
 * balance, nickname and avatar views. onClick opens the matching screen and passes those fields to
 * the account and settings screens. Each onResume starts InfoNumService, and
 * InfoNumBroadcastReceiver switches the message icon between its read and unread images when a
 * count arrives.
 */
package com.renlelio.my;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renlelio.MessageActivity;
import com.renlelio.R;
import com.renlelio.order.MyOrderActivity;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.MyApplication;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.BaseWebActivity;
import com.renlelio.service.InfoNumService;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面
 */
public class MyFragment extends Fragment implements View.OnClickListener {
    private View view;

    /**
     * These three views are reassigned by each initView call and written from the getAccountData
     * callback.
     */
    private static TextView balanceText;//余额
    private static TextView nicknameText;//昵称
    private static ImageView headImage;//头像

    /**
     * Balance string from the last successful fetch, null until then, and passed as is to the cash
     * screen.
     */
    private String total_money;
    private String headUrl = null;
    private String nickname = null;
    private String city = null;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private String tel_account;
    /**
     * App version code sent with the account request; it keeps its previous value, 0 at first, if
     * the package lookup fails.
     */
    private int ver;
    /**
     * Starts at 1 and is replaced by the server's is_new value once account data loads.
     */
    private int is_new = 1;
    private String down_url = null;

    //未读消息图片按钮
    private ImageView messageImage;
    //更新提示未读消息广播
    private InfoNumBroadcastReceiver receiver;
    //广播管理对象
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);

        // The loader and display options are set up before initView, because initView ends in
        // getAccountData, whose callback uses both to show the avatar.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        options = MyApplication.getHeadOptions();

        // Both calls search the view just inflated, so they must follow the inflate.
        setHeader();
        initView();

        //注册消息通知广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renlelio.INFONUM_BROADCAST");
        //开启广播注册
        receiver = new InfoNumBroadcastReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Registered once per created view and unregistered in onDestroyView, so repeated view
        // creation does not stack receivers.
        localBroadcastManager.registerReceiver(receiver, intentFilter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another screen asks for the unread count again.
        Intent intent1 = new Intent(getActivity(), InfoNumService.class);
        getActivity().startService(intent1);// 获取未读消息条数
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //取消注册的消息通知广播
        localBroadcastManager.unregisterReceiver(receiver);
    }

    //设置头部信息
    public void setHeader() {
        View setView = view.findViewById(R.id.header_set_layout);
        setView.setVisibility(View.VISIBLE);
        setView.setOnClickListener(this);

        View messageView = view.findViewById(R.id.header_message_layout);
        messageView.setVisibility(View.VISIBLE);
        messageView.setOnClickListener(this);
        //消息通知图片
        messageImage = (ImageView) view.findViewById(R.id.header_message_imgBtn);

        TextView titleText = (TextView) view.findViewById(R.id.header_title_text);
        titleText.setText("我的");
    }

    public void initView() {

        RelativeLayout applyView = (RelativeLayout) view.findViewById(R.id.my_apply_layout);
        applyView.setOnClickListener(this);

        RelativeLayout accountView = (RelativeLayout) view.findViewById(R.id.my_account_layout);
        accountView.setOnClickListener(this);
        balanceText = (TextView) view.findViewById(R.id.my_balance_text);

        RelativeLayout cashView = (RelativeLayout) view.findViewById(R.id.my_cash_layout);
        cashView.setOnClickListener(this);

        RelativeLayout tripView = (RelativeLayout) view.findViewById(R.id.my_trip_layout);
        tripView.setOnClickListener(this);

        RelativeLayout moneyView = (RelativeLayout) view.findViewById(R.id.my_money_layout);
        moneyView.setOnClickListener(this);

        RelativeLayout serviceView = (RelativeLayout) view.findViewById(R.id.my_service_layout);
        serviceView.setOnClickListener(this);

        RelativeLayout orderView = (RelativeLayout) view.findViewById(R.id.my_order_layout);
        orderView.setOnClickListener(this);

        RelativeLayout InstructionView = (RelativeLayout) view.findViewById(R.id.my_instructions_layout);
        InstructionView.setOnClickListener(this);

        nicknameText = (TextView) view.findViewById(R.id.my_account_text);
        headImage = (ImageView) view.findViewById(R.id.my_account_image);
        // Loads the account as soon as the rows are bound, so the header fields fill on first
        // display.
        getAccountData();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.my_account_layout:
                intent = new Intent(getActivity(), AccountActivity.class);
                // Null fields become empty strings, so before the first successful fetch the
                // account screen receives "" for each text value and 1 for is_new.
                intent.putExtra("nickname", nickname != null ? nickname : "");
                intent.putExtra("headUrl", headUrl != null ? headUrl : "");
                intent.putExtra("city", city != null ? city : "");
                intent.putExtra("is_new", is_new);// 用来判断是不是老会员
                intent.putExtra("down_url", down_url != null ? down_url : "");
                // Started for a result so that onActivityResult can reload the account after
                // changes.
                startActivityForResult(intent, Mconfig.MYFRAGMENT_ACCOUNT);
                break;
            case R.id.my_cash_layout:
                intent = new Intent(getActivity(), CashActivity.class);
                intent.putExtra("balance", total_money);
                startActivity(intent);
                break;
            case R.id.my_money_layout:
                intent = new Intent(getActivity(), MyMoneyActivity.class);
                startActivity(intent);
                break;
            case R.id.my_service_layout:
                intent = new Intent(getActivity(), MyServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.my_trip_layout:
                intent = new Intent(getActivity(), MyTripActivity.class);
                startActivity(intent);
                break;
            case R.id.my_apply_layout:
                intent = new Intent(getActivity(), ApplyActivity.class);
                startActivity(intent);
                break;
            case R.id.my_order_layout:
                intent = new Intent(getActivity(),MyOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.my_instructions_layout: // 使用说明和指南
                String contentUrl = "https://api.service.example/my/user_sm";
                Bundle bundle = new Bundle();
                bundle.putString("url", contentUrl);
                intent = new Intent(getActivity(), BaseWebActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            //头部设置按钮
            case R.id.header_set_layout:
                intent = new Intent(getActivity(), SettingActivity.class);
                intent.putExtra("is_new", is_new);
                // Unlike the account row, down_url is passed without a fallback, so it is null
                // before the first successful fetch.
                intent.putExtra("down_url", down_url);
                startActivity(intent);
                break;
            //消息按钮
            case R.id.header_message_layout:
                intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the account request triggers a reload; other results and request
        // codes go straight to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Mconfig.MYFRAGMENT_ACCOUNT:// 更改完成后需要重新获取一下数据
                    getAccountData();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 请求用户数据
    private void getAccountData() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.service.example/my/get_user";
        // Phone number under "tel" in accountImf, or an empty string if not saved.
        tel_account = getActivity().getSharedPreferences("accountImf", Context.MODE_PRIVATE)
                .getString("tel", "");
        try {
            ver = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        RequestParams params = new RequestParams();
        params.put("tel", tel_account);
        // Version code is sent as text, so 12 becomes "12".
        params.put("ver", Integer.toString(ver));
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    final int status = json.getInt("status");
                    // Any status other than 1 leaves the fields and views as they were and shows
                    // no message.
                    if (status == 1) {
                        JSONObject data = json.getJSONObject("data");
                        nickname = data.getString("nickname");
                        headUrl = data.getString("head");
                        total_money = data.getString("total_money");
                        city = data.getString("city");
                        is_new = data.getInt("is_new");// 用来判断是不是老会员
                        down_url = data.getString("down_url");
                        // Prefixed with the yuan sign, so a total_money of "12.50" displays as
                        // "¥12.50".
                        balanceText.setText("¥"+total_money);
                        nicknameText.setText(nickname);
                        imageLoader.displayImage(headUrl, headImage, options);
                    }
                } catch (JSONException e) {
                    // Raised when the body is not JSON or a required key is missing; fields parsed
                    // before the failing key keep their new values while the views stay unchanged.
                    Utils.showDataErrorToast(getActivity());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Utils.showNetErrorToast(getActivity());
            }
        });
    }

    //广播接收器
    public class InfoNumBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent) {
            // A broadcast without info_num counts as zero and shows the no-unread icon.
            int info_num = intent.getIntExtra("info_num", 0);
            if (info_num == 0) {
                //提示无未读消息
                messageImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_header_message));
            } else {
                //提示有未读消息
                messageImage.setImageDrawable(getResources().getDrawable(R.drawable.pub_header_message2));
            }
        }
    }
}
