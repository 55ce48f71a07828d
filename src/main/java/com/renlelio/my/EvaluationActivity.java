/*
 * Lets the user rate and review an order, then offers to share. initData fetches the share title,
 * text, image and link into fields and wires the submit button. That button requires a non-zero
 * star score and non-empty text before userEval posts them with the type_id and id extras. On
 * success an alert offers two choices, and both first send a local refresh broadcast: one closes
 * the screen with a result, the other opens a share picker. showShare builds the picker and maps
 * its four items to ShareSDK platforms using the fetched share fields.
 */
package com.renlelio.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.renlelio.MainActivity;
import com.renlelio.R;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Mdialog;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.FilletDialog;
import com.renlelio.pub.extendsclass.MyActivity;
import com.renlelio.pub.extendsclass.ShareDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationActivity extends MyActivity{
	private RatingBar evalBar;
	private EditText evalEdit;
	private Button submitBtn;
	
	/**
	 * Set to each new instance in onCreate.
	 */
	public static EvaluationActivity evaluationActivity=null;

	private FilletDialog dialog;

	/**
	 * getShareData fills these fields asynchronously. Until its reply arrives, or if the request
	 * fails, they stay null and showShare passes null values on.
	 */
	private String shareImage;
	private String shareTitle;
	private String shareText;
	private String shareUrl;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_evaluation);
		evaluationActivity=this;
	}

	@Override
	public void initModule() {
		setBackButton();
		setMyTitle("评价");
		evalBar=(RatingBar)findViewById(R.id.evaluation_ratingBar);
		evalEdit=(EditText)findViewById(R.id.evaluation_edit);
	}

	@Override
	public void initData() {
		getShareData();
		submitBtn=(Button)findViewById(R.id.evaluation_submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The rating is truncated to an int, so 0.5 stars becomes 0 and is rejected like
				// no rating, while 3.5 is sent as 3.
				int evalScore=(int)evalBar.getRating();
				// The text is not trimmed, so spaces alone pass the check.
				String evalText=evalEdit.getText().toString();
				if(evalScore==0||evalText.equals("")){
					Utils.showShortToast(getApplicationContext(), "请打分并填写评价");
				}else{
					userEval(evalScore,evalText);
				}
			}
		});
	}

	@Override
	public void setSpecialListener() {
		
	}
	
	public void userEval(int evalScore,String evalText){
		// Created on the first submit and re-shown on later ones, then dismissed first thing in
		// both response callbacks.
		if(dialog==null){
			dialog=Mdialog.createFilletDialog(this);
		}else{
			dialog.show();
		}
		String url="https://api.service.example/order/eva_user";
		RequestParams params=new RequestParams();
		// Both ids default to 0 when the launching intent lacks them.
		params.put("type_id", getIntent().getIntExtra("type_id", 0));
		params.put("id", getIntent().getIntExtra("id", 0));
		params.put("score", evalScore);
		params.put("content", evalText);
		Log.i("评价", getIntent().getIntExtra("type_id", 0)+"/"+getIntent().getIntExtra("id", 0)+"/"+evalScore+"/"+evalText);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post(url, params, new TextHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				dialog.dismiss();
				try {
					JSONObject json=new JSONObject(responseString);
					// Any status other than "1" only toasts the server's info and keeps the screen
					// open for another try.
					if(json.getString("status").equals("1")){
						new AlertDialog.Builder(EvaluationActivity.this).setMessage("评价成功")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
              
				            @Override  
				            public void onClick(DialogInterface dialog, int which) {  
				            	// Sent from both alert buttons, so any receiver of this action
				            	// hears of the successful evaluation whichever button is chosen.
				            	Intent intent=new Intent("com.renlelio.my.MyMoneyandServiceFragment.REFRESH_BROADCAST");
								LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(getApplicationContext());
								localBroadcastManager.sendBroadcast(intent);
				            	// Mconfig.RESULT_OK is handed back before finishing, so a caller
				            	// that started this screen for a result can react.
				            	setResult(Mconfig.RESULT_OK);
				            	finish();
				            	
				            }  
				        }).setPositiveButton("分享", new DialogInterface.OnClickListener() {  
                            
				            @Override  
				            public void onClick(DialogInterface dialog, int which) {  
				            	Intent intent=new Intent("com.renlelio.my.MyMoneyandServiceFragment.REFRESH_BROADCAST");
								LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(getApplicationContext());
								localBroadcastManager.sendBroadcast(intent);
				            	// This choice leaves the screen open; the share dialog's home
				            	// button is what finishes it.
				            	showShare();
				            	
				            }  
				        }).show(); 
					}else{
						Utils.showShortToast(getApplicationContext(), json.getString("info"));
					}
				} catch (JSONException e) {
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
	
	
	/**
	 * Runs once from initData, in parallel with user input. A failure only toasts and leaves the
	 * share fields null.
	 */
	public void getShareData() {
		String url = "https://api.service.example/my/share";
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject object = new JSONObject(responseString);
					if (object.getInt("status") == 1) {
						JSONObject data = object.getJSONObject("data");
						shareImage = data.getString("img");
						shareTitle = data.getString("title");
						shareText = data.getString("content");
						shareUrl = data.getString("url");
					} else {
						Utils.showShortToast(getApplicationContext(),
								object.getString("info"));
					}
				} catch (JSONException e) {
					Utils.showDataErrorToast(getApplicationContext());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Utils.showNetErrorToast(getApplicationContext());
			}

		});
	}
	
	/** ***********************************分享*********************************************** */
	// 分享
	private ShareDialog shareDialog;


	private void showShare() {
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		// 创建弹窗

		shareDialog = new ShareDialog(this);
		// 添加返回首页按钮监听
		shareDialog
				.setHomeButtonOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Home starts MainActivity and then finishes this screen, so it does not
						// stay behind in the back stack.
						Intent intent= new Intent(
								getApplicationContext(),
								MainActivity.class);
						startActivity(intent);
						shareDialog.dismiss();
						EvaluationActivity.this.finish();
					}
				});
		// 添加分享按钮监听
		shareDialog
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						OnekeyShare oks = new OnekeyShare();
						// Each tap builds a fresh OnekeyShare, so settings for one platform never
						// carry over to another.
						oks.disableSSOWhenAuthorize();
						// Positions follow the dialog's item order: 0 Wechat, 1 WechatMoments, 2
						// QQ, 3 QZone. Any other position shares nothing but still dismisses the
						// dialog.
						switch (position) {
						case 0:
							// 微信图标被点击
							oks.setTitle(shareTitle);
							oks.setUrl(shareUrl);
							oks.setText(shareText);
							// This branch uses a fixed image URL instead of shareImage.
							oks.setImageUrl("http://img.service.example/default/head_img.png");
							oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {   
								  
								@Override  
								public void onShare(Platform platform, Platform.ShareParams paramsToShare) {  
									System.out.println(platform.getName().toString());  
									// When the target platform's name is "Wechat", the bundled
									// logo bitmap is set as image data alongside the image URL.
									if ("Wechat".equals(platform.getName())) {  
										Bitmap imageData = BitmapFactory.decodeResource(getResources(),R.drawable.logo);  
										// 分享图片  
										paramsToShare.setImageData(imageData);  
									}  
									}  
								});  
							oks.setPlatform(Wechat.NAME);
							oks.show(EvaluationActivity.this);
							break;
						case 1:
							// 朋友圈图标被点击
							oks.setTitle(shareTitle);
							oks.setUrl(shareUrl);
							oks.setText(shareText);
							oks.setImageUrl(shareImage);
							oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {  
								  public void onShare(Platform platform, Platform.ShareParams paramsToShare) {  
									System.out.println(platform.getName().toString());  
									if ("Wechat".equals(platform.getName())) {  
										Bitmap imageData = BitmapFactory.decodeResource(getResources(),R.drawable.logo);  
										// 分享图片  
										paramsToShare.setImageData(imageData);  
									}  
									} 
								});  
							oks.setPlatform(WechatMoments.NAME);
							oks.show(EvaluationActivity.this);
							break;
						case 2:
							// QQ图标被点击
							oks.setTitle(shareTitle);
							// The QQ and QZone branches pass the link through setTitleUrl instead
							// of setUrl.
							oks.setTitleUrl(shareUrl);
							oks.setText(shareText);
							oks.setImageUrl(shareImage);
							oks.setPlatform(QQ.NAME);
							oks.show(EvaluationActivity.this);
							break;
						case 3:
							// QQ空间图标被点击
							oks.setTitle(shareTitle);
							oks.setTitleUrl(shareUrl);
							oks.setText(shareText);
							oks.setImageUrl(shareImage);
							oks.setPlatform(QZone.NAME);
							oks.show(EvaluationActivity.this);
							break;
						}

						// The picker closes after any item tap, while OnekeyShare carries on with
						// the chosen platform.
						shareDialog.dismiss();
					}
				});

	}
}
