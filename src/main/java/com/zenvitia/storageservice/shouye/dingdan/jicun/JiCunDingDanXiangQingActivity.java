/*
 * Unpaid storage order details: the same LOOKSTOREBOX query as the paid screen, shown in
 * gouxiangdingdan_weizhifu instead of jicundingdan1.
 */
package com.zenvitia.storageservice.shouye.dingdan.jicun;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.shouye.dingdan.BaseDingDanXiangQingActivity;
import com.zenvitia.storageservice.utils.Constant;

/** 未支付的寄存订单详情 */
public class JiCunDingDanXiangQingActivity extends BaseDingDanXiangQingActivity {

	@Override
	protected String jiekou() {
		return Constant.LOOKSTOREBOX;
	}

	@Override
	protected int buju() {
		return R.layout.gouxiangdingdan_weizhifu;
	}
}
