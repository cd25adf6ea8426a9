package com.zenvitia.storageservice.auction;

import com.zenvitia.storageservice.R;
import com.zenvitia.storageservice.bazaar.BazaarComputeActivity;
import com.zenvitia.storageservice.utils.Constant;

/**
 * 分分拍结算: the chosen pending items ("ids"), settled and paid as the bazaar's cart lines are.
 */
public class AuctionComputeActivity extends BazaarComputeActivity {
	{
		layout = R.layout.activity_auction_compute;
		umeng = "fenfenpaijiesuan_id";
		preview = Constant.SEARCHPAIITEMORDER;
		deal = Constant.DEALPAIITEMORDER;
	}
}
