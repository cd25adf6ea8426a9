/*
 * Storage order details: the base screen queries LOOKSTOREBOX and shows the answer in the
 * jicundingdan1 layout.
 */
package com.zenvitia.storageservice.shouye.dingdan.jicun;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.shouye.dingdan.BaseDingDanXiangQingActivity;
import com.zenvitia.storageservice.utils.Constant;

/** 寄存订单详情 */
public class JiCunDingDanXiangQing1Activity extends BaseDingDanXiangQingActivity {

	@Override
	protected String jiekou() {
		return Constant.LOOKSTOREBOX;
	}

	@Override
	protected int buju() {
		return R.layout.jicundingdan1;
	}
}
