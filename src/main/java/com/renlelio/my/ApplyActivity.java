/*
 * Lets the user pick one of three applicant types and opens the matching application form. It
 * closes itself once that form reports success. The three check boxes are kept mutually exclusive
 * by hand in onClick.
 */
package com.renlelio.my;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.renlelio.R;
import com.renlelio.pub.Mconfig;
import com.renlelio.pub.extendsclass.FilletDialog;
import com.renlelio.pub.extendsclass.MyActivity;

public class ApplyActivity extends MyActivity {
	
	private CheckBox commonBox,skillBox,companyBox;
	
	private FilletDialog dialog;
	
	@Override
	public void onCreate() {
		setContentView(R.layout.activity_apply);
		setBackButton();
		setMyTitle("接单人申请");
	}

	@Override
	public void initModule() {
		commonBox = (CheckBox) findViewById(R.id.apply_common_checkbox);
		commonBox.setOnClickListener(this);
		skillBox = (CheckBox) findViewById(R.id.apply_skill_checkbox);
		skillBox.setOnClickListener(this);
		companyBox = (CheckBox) findViewById(R.id.apply_company_checkbox);
		companyBox.setOnClickListener(this);
		Button nextBtn = (Button) findViewById(R.id.apply_next_btn);
		nextBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	@Override
	public void setSpecialListener() {
	}

	/**
	 * A click on any box leaves it checked and clears the other two, so tapping a checked box
	 * again cannot uncheck it. With no box checked, Next does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_common_checkbox:
			commonBox.setChecked(true);
			skillBox.setChecked(false);
			companyBox.setChecked(false);
			break;
		case R.id.apply_skill_checkbox:
			skillBox.setChecked(true);
			commonBox.setChecked(false);
			companyBox.setChecked(false);
			break;
		case R.id.apply_company_checkbox:
			companyBox.setChecked(true);
			commonBox.setChecked(false);
			skillBox.setChecked(false);
			break;
		case R.id.apply_next_btn:
			if(commonBox.isChecked()){
				Intent toCommon = new Intent(this,ApplyCommonActivity.class);
				// All three forms use Mconfig.APPLY, so onActivityResult treats their results
				// alike.
				startActivityForResult(toCommon, Mconfig.APPLY);
			}else if(skillBox.isChecked()){
				Intent toSkill = new Intent(this,ApplySkillActivity.class);
				startActivityForResult(toSkill, Mconfig.APPLY);
			}else if(companyBox.isChecked()){
				Intent toCompany = new Intent(this,ApplyCompanyActivity.class);
				startActivityForResult(toCompany, Mconfig.APPLY);
			}
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	/**
	 * RESULT_OK from any form finishes this screen too, so a completed application returns past
	 * it. A cancelled form leaves the choice on screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Mconfig.APPLY:		//返回
				finish();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
