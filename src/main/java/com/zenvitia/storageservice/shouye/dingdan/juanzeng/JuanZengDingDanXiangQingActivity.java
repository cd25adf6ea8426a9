/*
 * Unpaid donation order details: the base screen queries LOOKCOMMONBOX and fills the shared
 * gouxiangdingdan_weizhifu layout.
 */
package com.zenvitia.storageservice.shouye.dingdan.juanzeng;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.shouye.dingdan.BaseDingDanXiangQingActivity;
import com.zenvitia.storageservice.utils.Constant;

/** 未支付的捐赠订单详情 */
public class JuanZengDingDanXiangQingActivity extends BaseDingDanXiangQingActivity {

	@Override
	protected String jiekou() {
		return Constant.LOOKCOMMONBOX;
	}

	@Override
	protected int buju() {
		return R.layout.gouxiangdingdan_weizhifu;
	}
}
