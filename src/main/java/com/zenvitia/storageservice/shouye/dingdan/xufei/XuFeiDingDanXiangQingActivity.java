/*
 * Unpaid renewal order details: the same LOOKAGAIN query as the paid screen, shown in
 * gouxiangdingdan_weizhifu instead of xufeidingdan1.
 */
package com.zenvitia.storageservice.shouye.dingdan.xufei;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.shouye.dingdan.BaseDingDanXiangQingActivity;
import com.zenvitia.storageservice.utils.Constant;

/** 未支付的续费订单详情 */
public class XuFeiDingDanXiangQingActivity extends BaseDingDanXiangQingActivity {

	@Override
	protected String jiekou() {
		return Constant.LOOKAGAIN;
	}

	@Override
	protected int buju() {
		return R.layout.gouxiangdingdan_weizhifu;
	}
}
