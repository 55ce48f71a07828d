/*
 * First step of a technician application: gathers personal details plus a sex choice and a
 * skill-level choice, and passes them on to ApplySkillPicActivity. Six text fields must be filled
 * before moving on, while time, area, education and major are sent even if empty. The next screen
 * is started for a result, and when it reports RESULT_OK this screen sets RESULT_OK as well and
 * closes, so success reaches whoever opened it.
 */
package com.renlelio.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renlelio.R;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.Utils;
import com.renlelio.pub.extendsclass.MyActivity;

/**
 * 技术类接单申请
 * 
 */
public class ApplySkillActivity extends MyActivity {
	
	/**
	 * The two sex boxes act as one exclusive choice, maintained by hand in onClick.
	 */
	private CheckBox maleBox;
	private CheckBox femaleBox;
	/**
	 * Low, middle and high skill boxes form a second exclusive group, each mapped to a level
	 * number sent onward.
	 */
	private CheckBox lowBox;
	private CheckBox middleBox;
	private CheckBox highBox;
	
	private EditText nameEdit;//姓名
	private EditText idcardEdit;//身份证号
	private EditText urgentNameEdit;//紧急联系人姓名
	private EditText urgentTelEdit;//紧急联系电话
	private EditText liveAddrEdit;//居住地
	private EditText skillEdit;//技能
	private EditText allowTimeEdit;//可接时间
	private EditText allowAddrEdit;//可接地区
	private EditText educationEdit;//学历
	private EditText majorEdit;//专业
	

	@Override
	public void onCreate() {
		setContentView(R.layout.activity_apply_skill);
		setBackButton();
		setMyTitle("技术类接单申请");
	}

	@Override
	public void initModule() {
		maleBox = (CheckBox) findViewById(R.id.apply_skill_male_checkbox);
		maleBox.setOnClickListener(this);
		femaleBox = (CheckBox) findViewById(R.id.apply_skill_female_checkbox);
		femaleBox.setOnClickListener(this);
		lowBox = (CheckBox) findViewById(R.id.apply_skill_low_checkbox);
		lowBox.setOnClickListener(this);
		middleBox = (CheckBox) findViewById(R.id.apply_skill_middle_checkbox);
		middleBox.setOnClickListener(this);
		highBox = (CheckBox) findViewById(R.id.apply_skill_high_checkbox);
		highBox.setOnClickListener(this);
		Button nextBtn = (Button) findViewById(R.id.apply_skill_next_btn);
		nextBtn.setOnClickListener(this);
		
		nameEdit = (EditText) findViewById(R.id.apply_skill_name_edit);
		idcardEdit = (EditText) findViewById(R.id.apply_skill_idcard_edit);
		urgentNameEdit = (EditText) findViewById(R.id.apply_skill_urgent_name_edit);
		urgentTelEdit = (EditText) findViewById(R.id.apply_skill_urgent_tel_edit);
		liveAddrEdit = (EditText) findViewById(R.id.apply_skill_live_addr_edit);
		allowTimeEdit = (EditText) findViewById(R.id.apply_skill_allow_time_edit);
		allowAddrEdit = (EditText) findViewById(R.id.apply_skill_allow_addr_edit);
		educationEdit = (EditText) findViewById(R.id.apply_skill_education_edit);
		majorEdit = (EditText) findViewById(R.id.apply_skill_major_edit);
		skillEdit = (EditText) findViewById(R.id.apply_skill_skill_edit);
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
		case R.id.apply_skill_male_checkbox:
			// A click always leaves the clicked box checked and clears its partner, so tapping an
			// already checked box cannot uncheck it.
			maleBox.setChecked(true);
			femaleBox.setChecked(false);
			break;
		case R.id.apply_skill_female_checkbox:
			femaleBox.setChecked(true);
			maleBox.setChecked(false);
			break;
		case R.id.apply_skill_low_checkbox:
			lowBox.setChecked(true);
			middleBox.setChecked(false);
			highBox.setChecked(false);
			break;
		case R.id.apply_skill_middle_checkbox:
			lowBox.setChecked(false);
			middleBox.setChecked(true);
			highBox.setChecked(false);
			break;
		case R.id.apply_skill_high_checkbox:
			lowBox.setChecked(false);
			middleBox.setChecked(false);
			highBox.setChecked(true);
			break;
		case R.id.apply_skill_next_btn:
			// Required fields are checked in order, and the first empty one shows its prompt and
			// stops.
			Utils.stopTooMuchClick();
			String name = nameEdit.getText().toString().trim();
			if (name.equals("")) {
				Utils.showShortToast(this, "请输入姓名");
				break;
			}
			String idcard = idcardEdit.getText().toString().trim();
			if (idcard.equals("")) {
				Utils.showShortToast(this, "请输入身份证号码");
				break;
			}
			String urgentName = urgentNameEdit.getText().toString().trim();
			if (urgentName.equals("")) {
				Utils.showShortToast(this, "请输入紧急联系人姓名");
				break;
			}
			String urgentTel = urgentTelEdit.getText().toString().trim();
			if (urgentTel.equals("")) {
				Utils.showShortToast(this, "请输入紧急联系电话");
				break;
			}
			String liveAddr = liveAddrEdit.getText().toString().trim();
			if (liveAddr.equals("")) {
				Utils.showShortToast(this, "请输入居住地区");
				break;
			}
			String skill = skillEdit.getText().toString().trim();
			if (skill.equals("")) {
				Utils.showShortToast(this, "请输入技能");
				break;
			}
			
			Intent toPic = new Intent(ApplySkillActivity.this,ApplySkillPicActivity.class);
			if (maleBox.isChecked()) {
				// Sex is 0 only when male is checked, and 1 otherwise, including when neither box
				// was ever checked.
				toPic.putExtra("sex", 0);
			} else {
				toPic.putExtra("sex", 1);
			}
			// Low gives 0, middle 1 and high 2. If no level box is checked, "skill_level" is left
			// out of the Intent.
			if (lowBox.isChecked()) {
				toPic.putExtra("skill_level", 0);
			} else {
				if (middleBox.isChecked()) {
					toPic.putExtra("skill_level", 1);
				} else {
					if (highBox.isChecked()) {
						toPic.putExtra("skill_level", 2);
					}
				}
			}

			toPic.putExtra("name", name);
			toPic.putExtra("idcard", idcard);
			toPic.putExtra("urgent_name", urgentName);
			toPic.putExtra("urgent_tel", urgentTel);
			toPic.putExtra("live_addr", liveAddr);
			toPic.putExtra("skill", skill);
			
			// These four fields are optional and are forwarded as trimmed text, possibly empty.
			toPic.putExtra("allow_time", allowTimeEdit.getText().toString().trim());
			toPic.putExtra("allow_addr", allowAddrEdit.getText().toString().trim());
			toPic.putExtra("education", educationEdit.getText().toString().trim());
			toPic.putExtra("major", majorEdit.getText().toString().trim());
			
			// The result code lets onActivityResult know the picture step has finished.
			startActivityForResult(toPic, Mconfig.APPLYSKILL_APPLYSKILLPIC);
			break;
		}//END SWITCH
		super.onClick(v);
	}//END onClick
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the picture step closes this screen. A cancel leaves the form open
		// with what was entered.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Mconfig.APPLYSKILL_APPLYSKILLPIC:
				setResult(Activity.RESULT_OK);
				finish();
				break;
			}//END SWITCH
		}//END IF
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
