package com.zenvitia.storageservice.bazaar;

import com.zenvitia.storageservice.BaseActivity;

public class BazaarComputeActivity extends BaseActivity {
}
