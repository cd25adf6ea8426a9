package com.zenvitia.storageservice.shouye.chuxiang.cangkuxiang;

import com.zenvitia.storageservice.BaseActivity;

public class XuanZeGongYiActivity extends BaseActivity {
}
