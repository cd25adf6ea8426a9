package com.zenvitia.storageservice.shouye.dingdan.xufei;

import com.zenvitia.storageservice.BaseActivity;

public class XuFeiDingDanXiangQingActivity extends BaseActivity {
}
