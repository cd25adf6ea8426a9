package com.zenvitia.storageservice.shouye.dingdan.juanzeng;

import com.zenvitia.storageservice.BaseActivity;

public class JuanZengDingDanXiangQingActivity extends BaseActivity {
}
