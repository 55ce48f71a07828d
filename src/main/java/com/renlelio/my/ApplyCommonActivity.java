/*
 * Collects an ordinary applicant's personal details and checks that the required ones are filled
 * in. It then hands every field as an intent extra to ApplyCommonPicActivity. When that screen
 * returns RESULT_OK, this one passes RESULT_OK back and finishes, which in turn makes
 * ApplyActivity close.
 */
package com.renlelio.my;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renlelio.R;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

public class ApplyCommonActivity extends MyActivity {
	
	/**
	 * A two-way choice; onClick keeps at most one of these checked.
	 */
	private CheckBox maleBox,femaleBox;
	/**
	 * The first five inputs feed the required-field checks, and the last four are optional.
	 */
	private EditText nameEdit,idcardEdit,urgentNameEdit,urgentTelEdit,liveAddrEdit,allowTimeEdit,allowAddrEdit,educationEdit,majorEdit;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_apply_common);
		setBackButton();
		setMyTitle("普通接单人申请");
	}

	@Override
	public void initModule() {
		maleBox = (CheckBox) findViewById(R.id.apply_common_male_checkbox);
		maleBox.setOnClickListener(this);
		femaleBox = (CheckBox) findViewById(R.id.apply_common_female_checkbox);
		femaleBox.setOnClickListener(this);
		Button nextBtn = (Button) findViewById(R.id.apply_common_next_btn);
		nextBtn.setOnClickListener(this);
		
		nameEdit = (EditText) findViewById(R.id.apply_common_name_edit);
		idcardEdit = (EditText) findViewById(R.id.apply_common_idcard_edit);
		urgentNameEdit = (EditText) findViewById(R.id.apply_common_urgent_name_edit);
		urgentTelEdit = (EditText) findViewById(R.id.apply_common_urgent_tel_edit);
		liveAddrEdit = (EditText) findViewById(R.id.apply_common_live_addr_edit);
		allowTimeEdit = (EditText) findViewById(R.id.apply_common_allow_time_edit);
		allowAddrEdit = (EditText) findViewById(R.id.apply_common_allow_addr_edit);
		educationEdit = (EditText) findViewById(R.id.apply_common_education_edit);
		majorEdit = (EditText) findViewById(R.id.apply_common_major_edit);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setSpecialListener() {
	}

	/**
	 * The male and female boxes behave like radio buttons: the clicked one stays checked and the
	 * other is cleared.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_common_male_checkbox:
			maleBox.setChecked(true);
			femaleBox.setChecked(false);
			break;
		case R.id.apply_common_female_checkbox:
			femaleBox.setChecked(true);
			maleBox.setChecked(false);
			break;
		case R.id.apply_common_next_btn:
			Utils.stopTooMuchClick();
			// Required fields are checked in this order: name, ID card, emergency contact name,
			// emergency phone, living area. The first empty one shows its toast, and its break
			// only leaves the switch, so super.onClick still runs.
			String name = nameEdit.getText().toString().trim();
			if(name.equals("")){
				Utils.showShortToast(this, "请输入姓名");
				break;
			}
			String idcard = idcardEdit.getText().toString().trim();
			if(idcard.equals("")){
				Utils.showShortToast(this, "请输入身份证号码");
				break;
			}
			String urgentName = urgentNameEdit.getText().toString().trim();
			if(urgentName.equals("")){
				Utils.showShortToast(this, "请输入紧急联系人姓名");
				break;
			}
			String urgentTel = urgentTelEdit.getText().toString().trim();
			if(urgentTel.equals("")){
				Utils.showShortToast(this, "请输入紧急联系电话");
				break;
			}
			String liveAddr = liveAddrEdit.getText().toString().trim();
			if(liveAddr.equals("")){
				Utils.showShortToast(this, "请输入居住地区");
				break;
			}
			Intent toPic = new Intent(this,ApplyCommonPicActivity.class);
			// Sex is 0 only when male is checked; female or neither both send 1.
			if(maleBox.isChecked()){
				toPic.putExtra("sex", 0);
			}else{
				toPic.putExtra("sex", 1);
			}
			toPic.putExtra("name", name);
			toPic.putExtra("idcard", idcard);
			toPic.putExtra("urgent_name", urgentName);
			toPic.putExtra("urgent_tel", urgentTel);
			toPic.putExtra("live_addr", liveAddr);
			// The remaining four fields are optional and are passed trimmed, possibly empty.
			toPic.putExtra("allow_time", allowTimeEdit.getText().toString().trim());
			toPic.putExtra("allow_addr", allowAddrEdit.getText().toString().trim());
			toPic.putExtra("education", educationEdit.getText().toString().trim());
			toPic.putExtra("major", majorEdit.getText().toString().trim());
			startActivityForResult(toPic, Mconfig.APPLYCOMMON_APPLYCOMMONPIC);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	/**
	 * Only RESULT_OK from the photo screen is acted on, and it is forwarded so ApplyActivity
	 * finishes too. A cancelled photo step keeps the entered data here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Mconfig.APPLYCOMMON_APPLYCOMMONPIC:		//返回
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
