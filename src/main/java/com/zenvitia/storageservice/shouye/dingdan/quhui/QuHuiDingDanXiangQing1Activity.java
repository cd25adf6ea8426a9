/*
 * Retrieval order details: the base screen queries LOOKBACKBOX and shows the answer in the
 * quhuidingdan1 layout.
 */
package com.zenvitia.storageservice.shouye.dingdan.quhui;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.shouye.dingdan.BaseDingDanXiangQingActivity;
import com.zenvitia.storageservice.utils.Constant;

/** 取回订单详情 */
public class QuHuiDingDanXiangQing1Activity extends BaseDingDanXiangQingActivity {

	@Override
	protected String jiekou() {
		return Constant.LOOKBACKBOX;
	}

	@Override
	protected int buju() {
		return R.layout.quhuidingdan1;
	}
}
