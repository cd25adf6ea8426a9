/*
 * Unpaid retrieval order details: the same LOOKBACKBOX query as the paid screen, shown in
 * gouxiangdingdan_weizhifu instead of quhuidingdan1.
 */
package com.zenvitia.storageservice.shouye.dingdan.quhui;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.shouye.dingdan.BaseDingDanXiangQingActivity;
import com.zenvitia.storageservice.utils.Constant;

/** 未支付的取回订单详情 */
public class QuHuiDingDanXiangQingActivity extends BaseDingDanXiangQingActivity {

	@Override
	protected String jiekou() {
		return Constant.LOOKBACKBOX;
	}

	@Override
	protected int buju() {
		return R.layout.gouxiangdingdan_weizhifu;
	}
}
