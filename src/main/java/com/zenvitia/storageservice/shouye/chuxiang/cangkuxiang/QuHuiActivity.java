package com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang;

import com.zenvitia.storageservice.BaseActivity;

public class QuHuiActivity extends BaseActivity {
}
