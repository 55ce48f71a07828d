/*
 * Runs MyMoneyDetailActivity's whole flow with the service detail URL, type id 1 and its own
 * evaluation request code; type id 1 also hides the title row.
 */
package com.renlelio.my;

import com.renlelio.pub.Mconfig;

/**
 * 类描述: 我发布的服务详情，与办款详情相同，只是接口和类型不同
 */
public class MyServiceDetailActivity extends MyMoneyDetailActivity {

	@Override
	protected String getDetailUrl() {
		return Mconfig.MY_SERVICE_DETAIL;
	}

	@Override
	protected int getTypeId() {
		return 1;
	}

	@Override
	protected int getEvaluationRequest() {
		return Mconfig.MYSERVICEDETAIL_EVALUATION;
	}
}
