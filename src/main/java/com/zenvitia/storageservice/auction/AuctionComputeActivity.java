package com.zenvitia.storageservice.auction;

import com.zenvitia.storageservice.BaseActivity;

public class AuctionComputeActivity extends BaseActivity {
}
