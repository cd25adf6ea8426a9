package com.zenvitia.storageservice.auction;

import com.zenvitia.storageservice.BaseActivity;

public class AuctionGoodsActivity extends BaseActivity {
	public void join(int position) {
	}
}
