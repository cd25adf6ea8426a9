package com.zenvitia.storageservice.shouye.dingdan.gouxiang;

import com.zenvitia.storageservice.BaseActivity;

public class GouXiangDingDanXiangQingActivity extends BaseActivity {
}
