/*
 * Unpaid box purchase order details: the base screen queries LOOKBUYBOXORDER and fills the shared
 * gouxiangdingdan_weizhifu layout.
 */
package com.zenvitia.storageservice.shouye.dingdan.gouxiang;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.shouye.dingdan.BaseDingDanXiangQingActivity;
import com.zenvitia.storageservice.utils.Constant;

/** 未支付的购箱订单详情 */
public class GouXiangDingDanXiangQingActivity extends BaseDingDanXiangQingActivity {

	@Override
	protected String jiekou() {
		return Constant.LOOKBUYBOXORDER;
	}

	@Override
	protected int buju() {
		return R.layout.gouxiangdingdan_weizhifu;
	}
}
