/*
 * Shows the user's payment records as a pull-to-refresh list that loads one page at a time from
 * the server. getMymoneyData posts the stored user id and a page number, clearing moneyList for
 * page 0 and appending otherwise, then refreshes the adapter that shares the list. Pulling down
 * reloads page 0, pulling up asks for pageCurrent plus one, and a failed or empty later page rolls
 * pageCurrent back so the same page is requested again. A local refresh broadcast reloads page 0,
 * and tapping a row opens its detail screen by record id.
 */
package com.renlelio.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.R;
import com.renlelio.entity.MyMoneyEntity;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.FilletDialog;
import com.renlelio.pub.extendsclass.MyActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的办款
 */
public class MyMoneyActivity extends MyActivity implements AdapterView.OnItemClickListener{

    /**
     * Placeholder shown only when page 0 comes back with a status other than "1".
     */
    private LinearLayout emptyLayout;

    //下拉刷新上拉加载listview
    private PullToRefreshListView moneyListview;
    private MyMoneyAdapter adapter;
    private List<MyMoneyEntity> moneyList;
    private FilletDialog dialog;

    /**
     * Overwritten for each parsed record, so after a load it holds the id of the last one.
     */
    private int order_id;//订单id
    /**
     * Row count just before a pull-up load, used as the scroll target.
     */
    private int y = 0;
    /**
     * Index of the last page requested; page 0 is the first.
     */
    private int pageCurrent = 0;

    //刷新界面广播
    private RefreshBroadcastReceiver receiver;
    //广播管理
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public void onCreate() {
        setContentView(R.layout.activity_my_throw);

        //注册刷新界面广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renlelio.my.MyMoneyandServiceFragment.REFRESH_BROADCAST");
        //开启广播注册
        receiver = new RefreshBroadcastReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
        // the activity.
        localBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册刷新界面广播
        localBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void initModule() {
        setBackButton();
        setMyTitle("我的办款");

        //等待动画
        dialog = Mdialog.createFilletDialog(this);
        // Shown before the first request; the response callbacks dismiss it.
        dialog.show();

        //没有数据时显示的布局
        emptyLayout = (LinearLayout) findViewById(R.id.my_throw_image_layout);

        moneyList = new ArrayList<>();
        moneyListview = (PullToRefreshListView) findViewById(R.id.my_throw_listview);
        // The adapter holds this same list object, so later clear and add calls only need
        // notifyDataSetChanged to show.
        adapter = new MyMoneyAdapter(this, moneyList);
        moneyListview.setAdapter(adapter);
        moneyListview.setOnItemClickListener(this);

        getMymoneyData(0); // 0代表第一页

        //listview下拉刷新，上拉加载
        moneyListview.setMode(PullToRefreshBase.Mode.BOTH);
        moneyListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {//下拉刷新

                    // Emptied at once so the old rows vanish while page 0 reloads.
                    moneyList.clear();
                    adapter.notifyDataSetChanged();
                    pageCurrent = 0;
                    getMymoneyData(0);//重新获取第一页的数据

                } else {//上拉加载
                    //当前listview有几项
                    y = moneyList.size();
                    // Advanced before the request: after pages 0 and 1, pageCurrent goes from 1 to
                    // 2 and page 2 is requested.
                    pageCurrent++;

                    getMymoneyData(pageCurrent);//获取下一页的数据

                    /**
                     * y记录着在刷新之前ListView中的item的数量
                     * 使刷新之前的最后一个出现在屏幕的第一个
                     */
                    moneyListview.getRefreshableView().setSelection(y);
                }

                //定时器，一秒钟后始listview停止刷新
                moneyListview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moneyListview.onRefreshComplete();
                    }
                }, 1000);
            }

        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void setSpecialListener() {

    }

    public void getMymoneyData(final int page) {
        final String url = "https://api.service.example/pay/my_pay_list";
        SharedPreferences accountImf = getSharedPreferences("accountImf", MODE_PRIVATE);
        // User id saved under "id" in accountImf, 0 if none is stored.
        final int user_id = accountImf.getInt("id", 0);
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("page", page);
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    final JSONObject json = new JSONObject(responseString);
                    final String status = json.getString("status"); // 状态为1表示正常
                    if (status.equals("1")) {
                        final JSONArray data = json.getJSONArray("data");
                        // 只有第一页才替换列表，后续页追加
                        if (page == 0) {
                            moneyList.clear();
                        }
                        for (int j = 0; j < data.length(); j++) {
                            MyMoneyEntity myMoneyEntity = new MyMoneyEntity();
                            final JSONObject jsonObject = data.getJSONObject(j);
                            order_id = jsonObject.getInt("id");
                            String title = jsonObject.getString("title");
                            String finish_time = jsonObject.getString("finish_time");
                            String add_time = jsonObject.getString("add_time");
                            int state = jsonObject.getInt("state");
                            String name = jsonObject.getString("name");

                            myMoneyEntity.setId(order_id);
                            myMoneyEntity.setTitle(title);
                            myMoneyEntity.setAdd_time(Utils.getStrTimeFormat(add_time));
                            myMoneyEntity.setFinish_time(Utils.getStrTime2(finish_time));
                            myMoneyEntity.setState(state);
                            myMoneyEntity.setName(name);

                            moneyList.add(myMoneyEntity);
                        }
                        adapter.notifyDataSetChanged();
                        // Hidden on any status "1" reply, even one with an empty data array.
                        emptyLayout.setVisibility(View.GONE);

                        dialog.dismiss();
                    } else {
                        dialog.dismiss();

                        if (page == 0) {//加载第一页数据却没有加载到
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Example: a pull-up moved pageCurrent to 3 and page 3 had no data, so
                            // pageCurrent returns to 2 and the next pull-up asks for 3 again.
                            pageCurrent = page - 1;
                            Utils.showShortToast(getApplicationContext(), "没有更多内容");
                        }
                    }
                } catch (JSONException e) {
                    dialog.dismiss();

                    Utils.showDataErrorToast(getApplicationContext());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dialog.dismiss();
                // A failed page 0 leaves pageCurrent at 0; a failed later page is rolled back the
                // same way as an empty one.
                if (page > 0) {
                    pageCurrent = page - 1;
                }

                Utils.showNetErrorToast(getApplicationContext());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts one from the row position, so position 1 reads the first record in moneyList.
        MyMoneyEntity entity = moneyList.get(position-1);
        Intent intent = new Intent(getApplicationContext(), MyMoneyDetailActivity.class);
        intent.putExtra("id", entity.getId());
        startActivity(intent);
    }

    //刷新界面广播接收器
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent) {
            // 重新获取第一页
            moneyList.clear();
            adapter.notifyDataSetChanged();
            pageCurrent = 0;
            // Same reset as a pull-down; the waiting dialog is not shown again here.
            getMymoneyData(0);
        }
    }
}
