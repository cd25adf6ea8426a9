package com.zenvitia.storageservice.shouye.dingdan.quhui;

import com.zenvitia.storageservice.BaseActivity;

public class QuHuiDingDanXiangQingActivity extends BaseActivity {
}
